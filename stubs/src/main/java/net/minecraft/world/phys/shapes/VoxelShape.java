// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A block's shape as boxes in block-local coordinates (0..1 for a full cube). */
public final class VoxelShape {
	private final List<AABB> boxes;

	VoxelShape(List<AABB> boxes) {
		this.boxes = List.copyOf(boxes);
	}

	public boolean isEmpty() {
		return boxes.isEmpty();
	}

	public List<AABB> toAabbs() {
		return boxes;
	}

	/** The lowest coordinate on the axis (+infinity when empty, as the host gives). */
	public double min(Direction.Axis axis) {
		double m = Double.POSITIVE_INFINITY;
		for (AABB b : boxes) m = Math.min(m, b.min(axis));
		return m;
	}

	/** The highest coordinate on the axis (-infinity when empty). */
	public double max(Direction.Axis axis) {
		double m = Double.NEGATIVE_INFINITY;
		for (AABB b : boxes) m = Math.max(m, b.max(axis));
		return m;
	}

	public AABB bounds() {
		if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
		AABB out = boxes.get(0);
		for (AABB b : boxes) out = out.minmax(b);
		return out;
	}

	public VoxelShape move(double dx, double dy, double dz) {
		List<AABB> moved = new ArrayList<>();
		for (AABB b : boxes) moved.add(b.move(dx, dy, dz));
		return new VoxelShape(moved);
	}

	/** The first hit of the segment on this shape placed at pos; inside when from is already in it. */
	@Nullable
	public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
		if (isEmpty()) return null;
		Vec3 local = from.subtract(pos.getX(), pos.getY(), pos.getZ());
		for (AABB b : boxes) {
			if (b.contains(local)) {
				Vec3 d = to.subtract(from);
				return new BlockHitResult(from, Direction.getNearest(d.x, d.y, d.z).getOpposite(), pos, true);
			}
		}
		return AABB.clip(boxes, from, to, pos);
	}

	@Override
	public String toString() {
		return "VoxelShape" + boxes;
	}
}
