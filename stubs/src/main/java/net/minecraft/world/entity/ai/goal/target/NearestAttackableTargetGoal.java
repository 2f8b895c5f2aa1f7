// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Picks the nearest attackable entity of a class within the follow range (one try in ten ticks by default). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
	protected final Class<T> targetType;
	protected final int randomInterval;
	@Nullable
	protected LivingEntity target;
	@Nullable
	private final Predicate<LivingEntity> selector;

	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
		this(mob, targetType, 10, mustSee, false, null);
	}

	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
		this(mob, targetType, 10, mustSee, false, selector);
	}

	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
			@Nullable Predicate<LivingEntity> selector) {
		// mustReach is dropped here; vanilla passes it to TargetGoal, which then also needs a
		// reachable path to each candidate.
		super(mob, mustSee);
		this.targetType = targetType;
		this.randomInterval = reducedTickDelay(randomInterval);
		this.selector = selector;
		setFlags(EnumSet.of(Flag.TARGET));
	}

	@Override
	public boolean canUse() {
		if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
		findTarget();
		return target != null;
	}

	protected AABB getTargetSearchArea(double distance) {
		return mob.getBoundingBox().inflate(distance, 4.0, distance);
	}

	protected void findTarget() {
		double range = getFollowDistance();
		T nearest = null;
		double best = Double.MAX_VALUE;
		for (T candidate : mob.level().getEntitiesOfClass(targetType, getTargetSearchArea(range), e -> true)) {
			if (candidate instanceof Player player && (player.isSpectator() || player.isCreative())) continue;
			if (selector != null && !selector.test(candidate)) continue;
			double d = candidate.distanceToSqr(mob.getX(), mob.getEyeY(), mob.getZ());
			// The range here is the plain follow range; vanilla's targeting conditions also shrink
			// it for invisible or sneaking targets.
			if (d > range * range || d >= best || !canAttack(candidate)) continue;
			nearest = candidate;
			best = d;
		}
		target = nearest;
	}

	@Override
	public void start() {
		mob.setTarget(target);
		super.start();
	}

	public void setTarget(@Nullable LivingEntity target) {
		this.target = target;
	}
}
