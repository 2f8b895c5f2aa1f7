package com.synovio.mcdivers.compat;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.item.ArtilleryIndicatorItem;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.atsuishio.superbwarfare.tools.ParticleTool;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The only class that names Superb Warfare's own classes. {@link SuperbWarfare} and
 * {@link SuperbWarfareGuns} call it only once the mod is known to be loaded, so without the mod it
 * is never loaded and nothing of the mod is linked. Its signatures use game types only.
 */
final class SuperbWarfareLink {
    /**
     * Lowest explosion power for each of Superb Warfare's sizes from SMALL up (TNT is 4); below
     * the first it is MINI.
     */
    private static final float[] SIZE_FROM_POWER = {2.0F, 4.0F, 6.0F, 9.0F, 14.0F, 24.0F};

    private SuperbWarfareLink() {}

    static boolean isIndicator(ItemStack stack) {
        return stack.is(ModItems.ARTILLERY_INDICATOR.get());
    }

    static Optional<BlockPos> target(ItemStack stack) {
        // Tested for presence: an indicator that has marked nothing has no target.
        return Optional.ofNullable(ArtilleryIndicatorItem.getTarget(stack));
    }

    static void explosion(ServerLevel level, Vec3 pos, float power) {
        ParticleTool.ParticleType[] sizes = ParticleTool.ParticleType.values();
        // Counts the thresholds the power reaches, so they must rise. Index 0 is MINI, so sizes
        // needs one more entry than SIZE_FROM_POWER. Power 4 reaches 2.0 and 4.0, giving index 2;
        // power 30 reaches all six, index 6.
        int size = 0;
        while (size < SIZE_FROM_POWER.length && power >= SIZE_FROM_POWER[size]) size++;
        ParticleTool.spawnExplosionParticles(sizes[size], level, pos);
    }

    static void miniImpact(ServerLevel level, Vec3 pos) {
        ParticleTool.spawnMiniExplosionParticles(level, pos);
    }

    static ItemStack gun(ResourceLocation id) {
        // An unknown id, or an item that is not a gun, gives the empty stack.
        return BuiltInRegistries.ITEM.getOptional(id).filter(GunItem.class::isInstance)
                .map(ItemStack::new).orElse(ItemStack.EMPTY);
    }

    static void arm(ItemStack stack, LivingEntity holder, int backupAmmo) {
        // Anything but a gun is left untouched.
        if (!(stack.getItem() instanceof GunItem)) return;
        GunData data = GunData.from(stack);
        // The magazine starts full.
        data.setAmmo(data.magazine());
        // The reserve is virtual, since the holder has no inventory to draw rounds from.
        data.setVirtualAmmo(backupAmmo);
    }

    static boolean tick(ItemStack stack, LivingEntity holder) {
        if (!(stack.getItem() instanceof GunItem)) return false;
        GunData data = GunData.from(stack);
        // Outside a player's inventory nothing ticks the gun, so it is ticked here as held.
        data.tick(holder, true);
        // Reloading is started here once the gun says it should.
        if (data.shouldStartReloading(holder)) {
            data.startReload();
        }
        // Both the gun's own timing and its ammo must allow the shot.
        return data.canShoot(holder) && data.hasEnoughAmmoToShoot(holder);
    }

    static void shoot(ItemStack stack, LivingEntity shooter, @Nullable LivingEntity target, double spread, boolean zoom) {
        if (!(stack.getItem() instanceof GunItem)) return;
        // The target's id is what a guided gun locks on; other guns ignore it.
        GunData.from(stack).shoot(shooter, spread, zoom, target != null ? target.getUUID() : null);
    }

    static float vehicleMaxHealth(Entity entity) {
        // Anything else, living entities included, gives 0.
        return entity instanceof VehicleEntity vehicle ? vehicle.getMaxHealth() : 0.0F;
    }
}
