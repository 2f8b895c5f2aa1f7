// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Straight-line navigation: walks the mob directly at its goal (or a followed entity) until it is close. */
public class PathNavigation {
	protected final Mob mob;
	protected final Level level;
	@Nullable
	private Vec3 goal;
	@Nullable
	private Entity following;
	private double speedModifier;
	private int stuckTicks;
	private Vec3 lastProgressPos = Vec3.ZERO;

	public PathNavigation(Mob mob, Level level) {
		this.mob = mob;
		this.level = level;
	}

	public boolean moveTo(double x, double y, double z, double speed) {
		goal = new Vec3(x, y, z);
		following = null;
		speedModifier = speed;
		stuckTicks = 0;
		lastProgressPos = mob.position();
		// Always true here; the game returns false when it finds no path.
		return true;
	}

	public boolean moveTo(Entity entity, double speed) {
		moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
		following = entity;
		return true;
	}

	public boolean isDone() {
		return goal == null;
	}

	public void stop() {
		goal = null;
		following = null;
	}

	public void tick() {
		if (goal == null) return;
		if (following != null) {
			if (!following.isAlive()) {
				stop();
				return;
			}
			goal = following.position();
		}
		double dx = goal.x - mob.getX(), dz = goal.z - mob.getZ();
		double reach = Math.max(0.5, mob.getBbWidth() * 0.75);
		if (dx * dx + dz * dz < reach * reach && Math.abs(goal.y - mob.getY()) < 1.5) {
			stop();
			return;
		}
		// Gives up after 100 ticks of less than half a block of progress.
		if (mob.tickCount % 100 == 0) {
			if (mob.position().distanceToSqr(lastProgressPos) < 0.25 && ++stuckTicks > 0) {
				stop();
				return;
			}
			lastProgressPos = mob.position();
		}
		mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speedModifier);
	}
}
