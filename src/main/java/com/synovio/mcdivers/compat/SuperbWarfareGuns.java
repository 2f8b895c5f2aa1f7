package com.synovio.mcdivers.compat;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Superb Warfare's guns in the hands of SEAF troopers. A gun keeps its state (magazine, reserve,
 * reload, rate of fire) in its stack, so the stack the trooper holds is the gun.
 *
 * <p>Without the mod there are no guns: {@link #gun} is empty, a trooper is never ready to fire,
 * and nothing is a vehicle.
 */
public final class SuperbWarfareGuns {
    private SuperbWarfareGuns() {}

    /** A fresh stack of the gun with this item id; empty when there is no such gun. */
    public static ItemStack gun(ResourceLocation item) {
        // The loaded check keeps SuperbWarfareLink from being loaded without the mod.
        return SuperbWarfare.loaded() ? SuperbWarfareLink.gun(item) : ItemStack.EMPTY;
    }

    /** Loads the gun's magazine and gives its holder, who has no inventory, backupAmmo rounds in reserve. */
    public static void arm(ItemStack gun, LivingEntity holder, int backupAmmo) {
        // An empty stack or a missing mod leaves the holder unarmed, and nothing happens.
        if (!gun.isEmpty() && SuperbWarfare.loaded()) {
            SuperbWarfareLink.arm(gun, holder, backupAmmo);
        }
    }

    /**
     * Runs the gun's timers for one tick of a holder that is not a player (players' guns tick in
     * their inventory), reloading when it is empty.
     *
     * @return whether a shot may go now.
     */
    public static boolean tick(ItemStack gun, LivingEntity holder) {
        // False for an empty stack or without the mod, so such a trooper never fires.
        return !gun.isEmpty() && SuperbWarfare.loaded() && SuperbWarfareLink.tick(gun, holder);
    }

    /**
     * Fires the gun along the shooter's look. A guided gun (the Javelin) flies at target.
     *
     * @param spread how far shots stray, as Superb Warfare measures it
     * @param zoom whether the shooter aims down the sights
     */
    public static void shoot(ItemStack gun, LivingEntity shooter, @Nullable LivingEntity target, double spread, boolean zoom) {
        if (!gun.isEmpty() && SuperbWarfare.loaded()) {
            SuperbWarfareLink.shoot(gun, shooter, target, spread, zoom);
        }
    }

    /** The max health of a Superb Warfare vehicle (they are not living entities); 0 for anything else. */
    public static float vehicleMaxHealth(Entity entity) {
        // Without the mod nothing is a vehicle, so every entity gets 0.
        return SuperbWarfare.loaded() ? SuperbWarfareLink.vehicleMaxHealth(entity) : 0.0F;
    }
}
