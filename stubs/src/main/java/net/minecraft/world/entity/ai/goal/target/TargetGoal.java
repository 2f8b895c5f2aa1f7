// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
	protected final Mob mob;
	protected final boolean mustSee;
	@Nullable
	protected LivingEntity targetMob;
	protected int unseenMemoryTicks = 60;
	private int unseenTicks;

	public TargetGoal(Mob mob, boolean mustSee) {
		this.mob = mob;
		this.mustSee = mustSee;
	}

	@Override
	public boolean canContinueToUse() {
		LivingEntity target = mob.getTarget();
		if (target == null) target = targetMob;
		// Unlike vanilla, a target on the mob's own team does not end the goal here.
		if (target == null || !target.isAlive() || !mob.canAttack(target)) return false;
		double range = getFollowDistance();
		if (mob.distanceToSqr(target) > range * range) return false;
		if (mustSee) {
			if (mob.getSensing().hasLineOfSight(target)) {
				unseenTicks = 0;
			} else if (++unseenTicks > reducedTickDelay(unseenMemoryTicks)) {
				return false;
			}
		}
		mob.setTarget(target);
		return true;
	}

	protected double getFollowDistance() {
		return mob.getAttributes().hasAttribute(Attributes.FOLLOW_RANGE) ? mob.getAttributeValue(Attributes.FOLLOW_RANGE) : 16.0;
	}

	@Override
	public void start() {
		unseenTicks = 0;
	}

	@Override
	public void stop() {
		mob.setTarget(null);
		targetMob = null;
	}

	protected boolean canAttack(@Nullable LivingEntity target) {
		if (target == null || target == mob || !target.isAlive() || !mob.canAttack(target)) return false;
		return !mustSee || mob.getSensing().hasLineOfSight(target);
	}
}
