// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.ai.control;

import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head (yHeadRot, xRot) toward a point by at most the given degrees per tick. */
public class LookControl {
	protected final Mob mob;
	protected float yMaxRotSpeed;
	protected float xMaxRotAngle;
	protected int lookAtCooldown;
	protected double wantedX;
	protected double wantedY;
	protected double wantedZ;

	public LookControl(Mob mob) {
		this.mob = mob;
	}

	public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
		setLookAt(entity.getX(), getWantedY(entity), entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
	}

	public void setLookAt(double x, double y, double z) {
		setLookAt(x, y, z, mob.getHeadRotSpeed(), mob.getMaxHeadXRot());
	}

	public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
		this.wantedX = x;
		this.wantedY = y;
		this.wantedZ = z;
		this.yMaxRotSpeed = yMaxRotSpeed;
		this.xMaxRotAngle = xMaxRotAngle;
		this.lookAtCooldown = 2;
	}

	public void tick() {
		if (resetXRotOnTick()) mob.setXRot(0.0F);
		if (lookAtCooldown > 0) {
			lookAtCooldown--;
			getYRotD().ifPresent(yaw -> mob.yHeadRot = rotateTowards(mob.yHeadRot, yaw, yMaxRotSpeed));
			getXRotD().ifPresent(pitch -> mob.setXRot(rotateTowards(mob.getXRot(), pitch, xMaxRotAngle)));
		} else {
			mob.yHeadRot = rotateTowards(mob.yHeadRot, mob.yBodyRot, 10.0F);
		}
		clampHeadRotationToBody();
	}

	protected void clampHeadRotationToBody() {
		if (!mob.getNavigation().isDone()) {
			float max = mob.getMaxHeadYRot();
			mob.yHeadRot = mob.yBodyRot - Mth.clamp(Mth.wrapDegrees(mob.yHeadRot - mob.yBodyRot), -max, max);
		}
	}

	protected boolean resetXRotOnTick() {
		return true;
	}

	protected Optional<Float> getXRotD() {
		double dx = wantedX - mob.getX();
		double dy = wantedY - mob.getEyeY();
		double dz = wantedZ - mob.getZ();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		return Math.abs(dy) <= 1.0E-5 && Math.abs(horizontal) <= 1.0E-5 ? Optional.empty()
				: Optional.of((float) (-(Mth.atan2(dy, horizontal) * Mth.RAD_TO_DEG)));
	}

	protected Optional<Float> getYRotD() {
		double dx = wantedX - mob.getX();
		double dz = wantedZ - mob.getZ();
		return Math.abs(dz) <= 1.0E-5 && Math.abs(dx) <= 1.0E-5 ? Optional.empty()
				: Optional.of((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);
	}

	protected float rotateTowards(float from, float to, float maxDelta) {
		float delta = Mth.wrapDegrees(to - from);
		float step = Mth.clamp(delta, -maxDelta, maxDelta);
		return from + step;
	}

	private static double getWantedY(Entity entity) {
		return entity instanceof LivingEntity ? entity.getEyeY() : (entity.getBoundingBox().minY + entity.getBoundingBox().maxY) / 2.0;
	}
}
