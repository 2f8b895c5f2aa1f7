package com.synovio.mcdivers.entity;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

/**
 * Targets the nearest SEAF trooper, only while any trooper is in the mob's level.
 */
public class SeafTargetGoal extends NearestAttackableTargetGoal<SeafTrooperEntity> {
    /**
     * The true flag makes the target need line of sight.
     */
    public SeafTargetGoal(Mob mob) {
        super(mob, SeafTrooperEntity.class, true);
    }

    @Override
    public boolean canUse() {
        // The cheap level check runs first, so mobs skip the nearest-target search while no
        // trooper is in their level.
        return SeafSquads.anyIn(mob.level()) && super.canUse();
    }
}
