// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Reads blocks; clip walks the blocks along a ray and stops at the first shape it meets. */
public interface BlockGetter extends LevelHeightAccessor {
	@Nullable
	BlockEntity getBlockEntity(BlockPos pos);

	BlockState getBlockState(BlockPos pos);

	FluidState getFluidState(BlockPos pos);

	/** Ray march through the blocks from the context's start to its end (voxel traversal), nearest shape hit first. */
	default BlockHitResult clip(ClipContext context) {
		Vec3 from = context.getFrom();
		Vec3 to = context.getTo();
		Vec3 dir = to.subtract(from);
		// Rays shorter than 1e-7 end here as a miss facing UP; the game's clip makes this early
		// miss only when both ends are equal.
		if (dir.lengthSqr() < 1.0E-14) {
			return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
		}
		// Start and end pulled in by a hair, as the game does, so a ray on a block boundary picks the block it enters.
		double ax = from.x + (to.x - from.x) * -1.0E-7, ay = from.y + (to.y - from.y) * -1.0E-7, az = from.z + (to.z - from.z) * -1.0E-7;
		double bx = to.x + (from.x - to.x) * -1.0E-7, by = to.y + (from.y - to.y) * -1.0E-7, bz = to.z + (from.z - to.z) * -1.0E-7;
		int x = floor(ax), y = floor(ay), z = floor(az);
		int ex = floor(bx), ey = floor(by), ez = floor(bz);
		double dx = bx - ax, dy = by - ay, dz = bz - az;
		int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0, sy = dy > 0 ? 1 : dy < 0 ? -1 : 0, sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
		double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
		double tmx = tdx * (sx > 0 ? 1.0 - frac(ax) : frac(ax));
		double tmy = tdy * (sy > 0 ? 1.0 - frac(ay) : frac(ay));
		double tmz = tdz * (sz > 0 ? 1.0 - frac(az) : frac(az));
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		int guard = 0;
		while (true) {
			pos.set(x, y, z);
			// Unlike the game's clip, no interaction-shape override is tried, so the block's
			// collider or outline hit is returned as it is.
			BlockHitResult hit = clipBlock(context, pos.immutable(), from, to);
			if (hit != null) return hit;
			if (x == ex && y == ey && z == ez) break;
			if (tmx > 1.0 && tmy > 1.0 && tmz > 1.0) break;
			// After 100000 steps the ray ends as a miss; the game's block traversal has no such
			// cap.
			if (++guard > 100000) break;
			if (tmx < tmy) {
				if (tmx < tmz) { x += sx; tmx += tdx; } else { z += sz; tmz += tdz; }
			} else if (tmy < tmz) {
				y += sy; tmy += tdy;
			} else {
				z += sz; tmz += tdz;
			}
		}
		Direction face = Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z);
		return BlockHitResult.miss(to, face, BlockPos.containing(to));
	}

	private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
		BlockState state = getBlockState(pos);
		FluidState fluid = getFluidState(pos);
		BlockHitResult blockHit = clipShape(context.getBlockShape(state, this, pos), from, to, pos);
		BlockHitResult fluidHit = clipShape(context.getFluidShape(fluid, this, pos), from, to, pos);
		if (blockHit == null) return fluidHit;
		if (fluidHit == null) return blockHit;
		return from.distanceToSqr(blockHit.getLocation()) <= from.distanceToSqr(fluidHit.getLocation()) ? blockHit : fluidHit;
	}

	/** Where the segment first enters the shape (its boxes placed at pos); a start inside the shape hits at once. */
	@Nullable
	static BlockHitResult clipShape(VoxelShape shape, Vec3 from, Vec3 to, BlockPos pos) {
		if (shape.isEmpty()) return null;
		Vec3 d = to.subtract(from);
		if (d.lengthSqr() < 1.0E-7) return null;
		Vec3 start = from.add(d.scale(0.001));
		BlockHitResult best = null;
		double bestT = Double.MAX_VALUE;
		for (AABB local : shape.toAabbs()) {
			double x0 = local.minX + pos.getX(), y0 = local.minY + pos.getY(), z0 = local.minZ + pos.getZ();
			double x1 = local.maxX + pos.getX(), y1 = local.maxY + pos.getY(), z1 = local.maxZ + pos.getZ();
			if (start.x >= x0 && start.x < x1 && start.y >= y0 && start.y < y1 && start.z >= z0 && start.z < z1) {
				return new BlockHitResult(start, Direction.getNearest(d.x, d.y, d.z).getOpposite(), pos, true);
			}
			double tEnter = 0.0, tExit = 1.0;
			Direction face = null;
			double[] o = {from.x, from.y, from.z}, v = {d.x, d.y, d.z}, lo = {x0, y0, z0}, hi = {x1, y1, z1};
			Direction[] neg = {Direction.WEST, Direction.DOWN, Direction.NORTH}, pos3 = {Direction.EAST, Direction.UP, Direction.SOUTH};
			boolean miss = false;
			for (int a = 0; a < 3 && !miss; a++) {
				if (Math.abs(v[a]) < 1.0E-12) {
					if (o[a] < lo[a] || o[a] > hi[a]) miss = true;
					continue;
				}
				double t1 = (lo[a] - o[a]) / v[a], t2 = (hi[a] - o[a]) / v[a];
				Direction f1 = neg[a];
				if (t1 > t2) { double t = t1; t1 = t2; t2 = t; f1 = pos3[a]; }
				if (t1 > tEnter) { tEnter = t1; face = f1; }
				if (t2 < tExit) tExit = t2;
				if (tEnter > tExit) miss = true;
			}
			if (miss || face == null || tEnter >= bestT) continue;
			bestT = tEnter;
			best = new BlockHitResult(from.add(d.scale(tEnter)), face, pos, false);
		}
		return best;
	}

	private static int floor(double v) {
		int i = (int) v;
		return v < i ? i - 1 : i;
	}

	private static double frac(double v) {
		return v - Math.floor(v);
	}
}
