// Stand-in of the Superb Warfare mod for the project's tests and start.
package com.atsuishio.superbwarfare.data.gun;

import com.atsuishio.superbwarfare.item.gun.GunItem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A gun's state, kept in its stack: rounds in the magazine, the reserve a holder without an
 * inventory draws on (the stand-in has no ammunition items, so every holder does), the reload in
 * progress and the wait before the next shot. Every change is written back to the stack.
 */
public final class GunData {
	private static final String TAG = "GunData";

	private final ItemStack stack;
	private final DefaultGunData stats;
	private final CompoundTag state;

	private GunData(ItemStack stack, DefaultGunData stats, CompoundTag state) {
		this.stack = stack;
		this.stats = stats;
		this.state = state;
	}

	/** The state of a gun stack; the stack must hold a GunItem. */
	public static GunData from(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		CompoundTag state = data == null ? new CompoundTag() : data.copyTag().getCompound(TAG);
		return new GunData(stack, ((GunItem) stack.getItem()).defaultData(), state);
	}

	public int ammo() {
		return state.getInt("Ammo");
	}

	public void setAmmo(int ammo) {
		state.putInt("Ammo", Math.max(0, ammo));
		save();
	}

	public int magazine() {
		return stats.magazine();
	}

	public int virtualAmmo() {
		return state.getInt("VirtualAmmo");
	}

	public void setVirtualAmmo(int rounds) {
		state.putInt("VirtualAmmo", Math.max(0, rounds));
		save();
	}

	public boolean reloading() {
		return state.getInt("Reload") > 0;
	}

	/** One tick of the gun's timers: the wait between shots and a reload in progress. */
	public void tick(LivingEntity shooter, boolean inMainHand) {
		if (state.getInt("Cooldown") > 0) {
			state.putInt("Cooldown", state.getInt("Cooldown") - 1);
		}
		// A reload goes on only while the gun is in the hand.
		if (reloading() && inMainHand) {
			int left = state.getInt("Reload") - 1;
			state.putInt("Reload", left);
			if (left == 0) {
				reloadAmmo(shooter);
			}
		}
		save();
	}

	/** Not reloading, and the wait since the last shot is over. */
	public boolean canShoot(LivingEntity shooter) {
		return !reloading() && state.getInt("Cooldown") == 0;
	}

	public boolean hasEnoughAmmoToShoot(LivingEntity shooter) {
		return ammo() > 0 || shooter instanceof Player player && player.getAbilities().instabuild;
	}

	/** An empty magazine, no reload under way, and rounds in reserve to load. */
	public boolean shouldStartReloading(LivingEntity shooter) {
		return ammo() == 0 && !reloading() && virtualAmmo() > 0;
	}

	public void startReload() {
		state.putInt("Reload", stats.reloadTicks());
		save();
	}

	/** Fills the magazine from the reserve, as far as the reserve goes. */
	public void reloadAmmo(LivingEntity shooter) {
		int moved = Math.min(stats.magazine() - ammo(), virtualAmmo());
		state.putInt("Ammo", ammo() + moved);
		state.putInt("VirtualAmmo", virtualAmmo() - moved);
		state.putInt("Reload", 0);
		save();
	}

	/**
	 * Fires one round along the shooter's look, straying by up to spread degrees (half that through
	 * the sights). A bullet hits the first thing in its path; a guided round flies at the entity
	 * with the target id when it is within range. Nothing happens without a round or while waiting.
	 */
	public void shoot(LivingEntity shooter, double spread, boolean zoom, @Nullable UUID target) {
		if (!(shooter.level() instanceof ServerLevel level) || !canShoot(shooter) || !hasEnoughAmmoToShoot(shooter)) {
			return;
		}
		if (ammo() > 0) {
			state.putInt("Ammo", ammo() - 1);
		}
		state.putInt("Cooldown", stats.shotInterval());
		save();

		Vec3 eye = shooter.getEyePosition();
		Entity locked = stats.guided() && target != null ? level.getEntity(target) : null;
		Vec3 impact;
		Entity hit;
		if (locked != null && locked.position().distanceToSqr(eye) <= stats.range() * stats.range()) {
			impact = locked.getBoundingBox().getCenter();
			hit = locked;
		} else {
			double stray = spread * (zoom ? 0.5 : 1.0);
			RandomSource random = shooter.getRandom();
			Vec3 direction = Vec3.directionFromRotation(
					shooter.getXRot() + (float) ((random.nextDouble() * 2.0 - 1.0) * stray),
					shooter.getYHeadRot() + (float) ((random.nextDouble() * 2.0 - 1.0) * stray));
			Vec3 end = eye.add(direction.scale(stats.range()));
			BlockHitResult block = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
			if (block.getType() != HitResult.Type.MISS) {
				end = block.getLocation();
			}
			AABB path = shooter.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0);
			EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(shooter, eye, end, path,
					e -> e != shooter && e.isPickable() && !e.isSpectator(), eye.distanceToSqr(end));
			hit = entityHit == null ? null : entityHit.getEntity();
			impact = entityHit == null ? end : entityHit.getLocation();
		}

		DamageSource source = shooter instanceof Player player
				? level.damageSources().playerAttack(player) : level.damageSources().mobAttack(shooter);
		if (hit != null) {
			hit.hurt(source, stats.damage());
		}
		if (stats.explosionRadius() > 0.0F) {
			level.explode(shooter, impact.x, impact.y, impact.z, stats.explosionRadius(), Level.ExplosionInteraction.NONE);
		}
	}

	private void save() {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(TAG, state.copy()));
	}
}
