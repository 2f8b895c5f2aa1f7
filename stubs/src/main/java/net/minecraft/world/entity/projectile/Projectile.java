// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Anything shot: an owner, shooting along a direction, hits on blocks and entities. */
public abstract class Projectile extends Entity {
	@Nullable
	private UUID ownerUUID;
	@Nullable
	private Entity cachedOwner;
	private boolean leftOwner;
	private boolean hasBeenShot;

	protected Projectile(EntityType<? extends Projectile> type, Level level) {
		super(type, level);
	}

	public void setOwner(@Nullable Entity owner) {
		if (owner != null) {
			ownerUUID = owner.getUUID();
			cachedOwner = owner;
		} else {
			ownerUUID = null;
			cachedOwner = null;
		}
	}

	@Nullable
	public Entity getOwner() {
		if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
		if (ownerUUID != null && level() instanceof ServerLevel serverLevel) {
			cachedOwner = serverLevel.getEntity(ownerUUID);
			return cachedOwner;
		}
		return null;
	}

	@Override
	public void tick() {
		// Minecraft's Projectile emits a PROJECTILE_SHOOT game event on the first tick; this stub
		// only sets the flag.
		if (!hasBeenShot) hasBeenShot = true;
		if (!leftOwner) leftOwner = checkLeftOwner();
		super.tick();
	}

	private boolean checkLeftOwner() {
		Entity owner = getOwner();
		if (owner == null) return true;
		for (Entity entity : level().getEntities(this, getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0), e -> !e.isSpectator() && e.isPickable())) {
			if (entity.getRootVehicle() == owner.getRootVehicle()) return false;
		}
		return true;
	}

	public Vec3 getMovementToShoot(double x, double y, double z, float velocity, float inaccuracy) {
		return new Vec3(x, y, z).normalize()
				.add(random.nextGaussian() * 0.0172275 * inaccuracy, random.nextGaussian() * 0.0172275 * inaccuracy,
						random.nextGaussian() * 0.0172275 * inaccuracy)
				.scale(velocity);
	}

	public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
		Vec3 motion = getMovementToShoot(x, y, z, velocity, inaccuracy);
		setDeltaMovement(motion);
		hasImpulse = true;
		double horizontal = motion.horizontalDistance();
		setYRot((float) (Mth.atan2(motion.x, motion.z) * Mth.RAD_TO_DEG));
		setXRot((float) (Mth.atan2(motion.y, horizontal) * Mth.RAD_TO_DEG));
		yRotO = getYRot();
		xRotO = getXRot();
	}

	public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
		float x = -Mth.sin(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
		float y = -Mth.sin((xRot + zOffset) * Mth.DEG_TO_RAD);
		float z = Mth.cos(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
		shoot(x, y, z, velocity, inaccuracy);
		Vec3 shooterMotion = shooter.getDeltaMovement();
		setDeltaMovement(getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y, shooterMotion.z));
	}

	@Override
	public void lerpMotion(double x, double y, double z) {
		setDeltaMovement(x, y, z);
		if (xRotO == 0.0F && yRotO == 0.0F) {
			double horizontal = Math.sqrt(x * x + z * z);
			setXRot((float) (Mth.atan2(y, horizontal) * Mth.RAD_TO_DEG));
			setYRot((float) (Mth.atan2(x, z) * Mth.RAD_TO_DEG));
			xRotO = getXRot();
			yRotO = getYRot();
			moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
		}
	}

	/**
	 * Unlike Minecraft, this stub does no redirecting of projectiles that hit other projectiles,
	 * and it emits no PROJECTILE_LAND game event on a block hit.
	 */
	protected void onHit(HitResult result) {
		HitResult.Type type = result.getType();
		if (type == HitResult.Type.ENTITY) {
			onHitEntity((EntityHitResult) result);
		} else if (type == HitResult.Type.BLOCK) {
			onHitBlock((BlockHitResult) result);
		}
	}

	protected void onHitEntity(EntityHitResult result) {
	}

	/**
	 * Empty here; Minecraft's Projectile passes the hit to the block state's onProjectileHit, so
	 * blocks such as targets react.
	 */
	protected void onHitBlock(BlockHitResult result) {
	}

	protected boolean canHitEntity(Entity target) {
		if (!target.isSpectator() && target.isAlive() && target.isPickable()) {
			Entity owner = getOwner();
			return owner == null || leftOwner || !owner.isPassengerOfSameVehicle(target);
		}
		return false;
	}

	protected void updateRotation() {
		Vec3 motion = getDeltaMovement();
		double horizontal = motion.horizontalDistance();
		setXRot(lerpRotation(xRotO, (float) (Mth.atan2(motion.y, horizontal) * Mth.RAD_TO_DEG)));
		setYRot(lerpRotation(yRotO, (float) (Mth.atan2(motion.x, motion.z) * Mth.RAD_TO_DEG)));
	}

	protected static float lerpRotation(float current, float target) {
		while (target - current < -180.0F) current -= 360.0F;
		while (target - current >= 180.0F) current += 360.0F;
		return Mth.lerp(0.2F, current, target);
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
		if (leftOwner) tag.putBoolean("LeftOwner", true);
		tag.putBoolean("HasBeenShot", hasBeenShot);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		if (tag.hasUUID("Owner")) {
			ownerUUID = tag.getUUID("Owner");
			cachedOwner = null;
		}
		leftOwner = tag.getBoolean("LeftOwner");
		hasBeenShot = tag.getBoolean("HasBeenShot");
	}
}
