package com.synovio.mcdivers.entity;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

/**
 * Targets the nearest sentry, checked only while any sentry exists in the level.
 */
public class SentryTargetGoal extends NearestAttackableTargetGoal<SentryEntity> {
	public SentryTargetGoal(Mob mob) {
		super(mob, SentryEntity.class, true);
	}

	@Override
	public boolean canUse() {
		// The cheap level-wide check runs first, so the nearest-target search is skipped while no
		// sentry exists.
		return SentryEntity.anyIn(mob.level()) && super.canUse();
	}
}
