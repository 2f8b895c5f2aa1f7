// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Walks the mob toward the wanted point: turns it (at most 90 degrees a tick) and sets its forward speed. */
public class MoveControl {
	protected final Mob mob;
	protected double wantedX;
	protected double wantedY;
	protected double wantedZ;
	protected double speedModifier;
	protected Operation operation = Operation.WAIT;

	public MoveControl(Mob mob) {
		this.mob = mob;
	}

	public void setWantedPosition(double x, double y, double z, double speed) {
		wantedX = x;
		wantedY = y;
		wantedZ = z;
		speedModifier = speed;
		operation = Operation.MOVE_TO;
	}

	public void tick() {
		if (operation == Operation.MOVE_TO) {
			operation = Operation.WAIT;
			double dx = wantedX - mob.getX();
			double dz = wantedZ - mob.getZ();
			double dy = wantedY - mob.getY();
			if (dx * dx + dy * dy + dz * dz < 2.5000003E-7) {
				mob.setZza(0.0F);
				return;
			}
			float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
			mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
			mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
			// Jumps up a block in the way.
			if (dy > mob.maxUpStep() && dx * dx + dz * dz < Math.max(1.0F, mob.getBbWidth()) || mob.horizontalCollision && mob.onGround()) {
				mob.getJumpControl().jump();
			}
		} else {
			// STRAFE and JUMPING also land here and just stop the mob; the game strafes, or keeps
			// walking until the jump lands.
			mob.setZza(0.0F);
		}
	}

	protected float rotlerp(float from, float to, float max) {
		float delta = Mth.wrapDegrees(to - from);
		if (delta > max) delta = max;
		if (delta < -max) delta = -max;
		float result = from + delta;
		if (result < 0.0F) result += 360.0F;
		else if (result > 360.0F) result -= 360.0F;
		return result;
	}

	public enum Operation {
		WAIT,
		MOVE_TO,
		STRAFE,
		JUMPING
	}
}
