// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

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
		// Unmodifiable in this stub; the host returns a fresh list the caller may change.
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

	public VoxelShape move(double dx, double dy, double dz) {
		List<AABB> moved = new ArrayList<>();
		for (AABB b : boxes) moved.add(b.move(dx, dy, dz));
		return new VoxelShape(moved);
	}

	@Override
	public String toString() {
		return "VoxelShape" + boxes;
	}
}
