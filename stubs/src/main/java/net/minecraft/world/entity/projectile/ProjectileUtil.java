// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
	private static final float DEFAULT_ENTITY_HIT_RESULT_MARGIN = 0.3F;

	private ProjectileUtil() {
	}

	/** The first block (by clip) or entity on the projectile's move this tick, or a miss. */
	public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
		Vec3 motion = projectile.getDeltaMovement();
		Level level = projectile.level();
		Vec3 from = projectile.position();
		Vec3 to = from.add(motion);
		HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
		if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
		// Always uses the fixed 0.3 margin; Minecraft's ProjectileUtil computes a smaller margin
		// during a projectile's first ticks.
		HitResult entityHit = getEntityHitResult(level, projectile, from, to, projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter);
		return entityHit != null ? entityHit : hit;
	}

	@Nullable
	public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter) {
		return getEntityHitResult(level, projectile, start, end, box, filter, DEFAULT_ENTITY_HIT_RESULT_MARGIN);
	}

	/** The entity (passing the filter) whose box, grown by the margin, the segment enters first. */
	@Nullable
	public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter,
			float margin) {
		double best = Double.MAX_VALUE;
		Entity hit = null;
		for (Entity entity : level.getEntities(projectile, box, filter)) {
			AABB bounds = entity.getBoundingBox().inflate(margin);
			Optional<Vec3> point = bounds.clip(start, end);
			if (point.isPresent()) {
				double d = start.distanceToSqr(point.get());
				if (d < best) {
					hit = entity;
					best = d;
				}
			}
		}
		return hit == null ? null : new EntityHitResult(hit);
	}

	/** The entity a look from start to end picks first (within maxDistanceSqr), with the point hit. */
	@Nullable
	public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
		double best = maxDistanceSqr;
		Entity hit = null;
		Vec3 hitPoint = null;
		for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
			AABB bounds = entity.getBoundingBox().inflate(entity.getPickRadius());
			Optional<Vec3> point = bounds.clip(start, end);
			if (bounds.contains(start)) {
				if (best >= 0.0) {
					hit = entity;
					hitPoint = point.orElse(start);
					best = 0.0;
				}
			} else if (point.isPresent()) {
				double d = start.distanceToSqr(point.get());
				// Minecraft also treats entities in the shooter's own vehicle stack specially:
				// unless they allow rider interaction, they replace the pick only when the best
				// distance is zero and never lower it. This stub takes them like any other entity.
				if (d < best || best == 0.0) {
					hit = entity;
					hitPoint = point.get();
					best = d;
				}
			}
		}
		return hit == null ? null : new EntityHitResult(hit, hitPoint);
	}
}
