// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * A thrown thing: each tick it checks its move for a block or entity hit (ProjectileImpactEvent, then onHit),
 * then moves, slows down (0.99 in air, 0.8 in water) and falls by its gravity.
 */
public abstract class ThrowableProjectile extends Projectile {
	protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
		super(type, level);
	}

	protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
		this(type, level);
		setPos(x, y, z);
	}

	protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
		this(type, shooter.getX(), shooter.getEyeY() - 0.1F, shooter.getZ(), level);
		setOwner(shooter);
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		double size = getBoundingBox().getSize() * 4.0;
		if (Double.isNaN(size)) size = 4.0;
		size *= 64.0;
		return distance < size * size;
	}

	@Override
	protected double getDefaultGravity() {
		return 0.03;
	}

	@Override
	public void tick() {
		super.tick();
		HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
		if (hit.getType() != HitResult.Type.MISS && !NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) {
			// Calls onHit directly, unlike the game, which goes through hitTargetOrDeflectSelf, so
			// no projectile is ever deflected here.
			onHit(hit);
		}
		if (isRemoved()) return;
		Vec3 motion = getDeltaMovement();
		double x = getX() + motion.x;
		double y = getY() + motion.y;
		double z = getZ() + motion.z;
		updateRotation();
		setDeltaMovement(motion.scale(isInWater() ? 0.8F : 0.99F));
		applyGravity();
		setPos(x, y, z);
	}
}
