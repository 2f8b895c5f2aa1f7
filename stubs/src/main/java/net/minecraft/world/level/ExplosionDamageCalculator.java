// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/** How an explosion treats blocks (ray resistance) and entities (damage); subclassed to change the rules. */
public class ExplosionDamageCalculator {
	/** The block's (or fluid's) blast resistance, or empty for air. */
	public Optional<Float> getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, FluidState fluid) {
		return state.isAir() && fluid.isEmpty()
				? Optional.empty()
				: Optional.of(Math.max(state.getExplosionResistance(level, pos, explosion), fluid.getExplosionResistance()));
	}

	public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
		return true;
	}

	public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
		return true;
	}

	public float getKnockbackMultiplier(Entity entity) {
		return 1.0F;
	}

	/** Vanilla damage: ((s^2 + s) / 2) * 7 * diameter + 1 with s = (1 - distance / diameter) * exposure. */
	public float getEntityDamageAmount(Explosion explosion, Entity entity) {
		float diameter = explosion.radius() * 2.0F;
		Vec3 center = explosion.center();
		double distance = Math.sqrt(entity.distanceToSqr(center)) / diameter;
		double s = (1.0 - distance) * Explosion.getSeenPercent(center, entity);
		return (float) ((s * s + s) / 2.0 * 7.0 * diameter + 1.0);
	}
}
