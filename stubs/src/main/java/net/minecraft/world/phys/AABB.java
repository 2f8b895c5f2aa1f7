// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.phys;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** An axis-aligned box; immutable. */
public class AABB {
	private static final double EPSILON = 1.0E-7;
	public static final AABB INFINITE = new AABB(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
			Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

	public final double minX;
	public final double minY;
	public final double minZ;
	public final double maxX;
	public final double maxY;
	public final double maxZ;

	public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.minX = Math.min(x1, x2);
		this.minY = Math.min(y1, y2);
		this.minZ = Math.min(z1, z2);
		this.maxX = Math.max(x1, x2);
		this.maxY = Math.max(y1, y2);
		this.maxZ = Math.max(z1, z2);
	}

	public AABB(BlockPos pos) {
		this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
	}

	public AABB(Vec3 a, Vec3 b) {
		this(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	public double min(Direction.Axis axis) { return axis.choose(minX, minY, minZ); }

	public double max(Direction.Axis axis) { return axis.choose(maxX, maxY, maxZ); }

	public double getXsize() { return maxX - minX; }

	public double getYsize() { return maxY - minY; }

	public double getZsize() { return maxZ - minZ; }

	public double getSize() { return (getXsize() + getYsize() + getZsize()) / 3.0; }

	public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }

	/** Stretched in the direction of the vector (the other side stays). */
	public AABB expandTowards(double dx, double dy, double dz) {
		return new AABB(dx < 0 ? minX + dx : minX, dy < 0 ? minY + dy : minY, dz < 0 ? minZ + dz : minZ,
				dx > 0 ? maxX + dx : maxX, dy > 0 ? maxY + dy : maxY, dz > 0 ? maxZ + dz : maxZ);
	}

	public AABB expandTowards(Vec3 v) { return expandTowards(v.x, v.y, v.z); }

	public AABB inflate(double dx, double dy, double dz) {
		return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
	}

	public AABB inflate(double d) { return inflate(d, d, d); }

	public AABB move(double dx, double dy, double dz) {
		return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
	}

	public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }

	/** Overlap with positive volume (touching faces do not count). */
	public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
		return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
	}

	public boolean intersects(AABB o) { return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ); }

	/** Min inclusive, max exclusive. */
	public boolean contains(double x, double y, double z) {
		return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
	}

	public boolean contains(Vec3 v) { return contains(v.x, v.y, v.z); }

	public boolean isInfinite() {
		return Double.isInfinite(minX) || Double.isInfinite(minY) || Double.isInfinite(minZ)
				|| Double.isInfinite(maxX) || Double.isInfinite(maxY) || Double.isInfinite(maxZ);
	}

	/** Where the segment from-to first enters the box (empty if it misses or starts inside). */
	public Optional<Vec3> clip(Vec3 from, Vec3 to) {
		double[] t = {1.0};
		Direction face = clipFace(this, from, to.x - from.x, to.y - from.y, to.z - from.z, t);
		if (face == null) return Optional.empty();
		return Optional.of(from.add((to.x - from.x) * t[0], (to.y - from.y) * t[0], (to.z - from.z) * t[0]));
	}

	/** Checks the faces the segment can enter through; lowers t[0] to the hit's fraction and returns the face hit. */
	@Nullable
	private static Direction clipFace(AABB b, Vec3 from, double dx, double dy, double dz, double[] t) {
		Direction face = null;
		if (dx > EPSILON) face = face(t, face, dx, dy, dz, b.minX, b.minY, b.maxY, b.minZ, b.maxZ, Direction.WEST, from.x, from.y, from.z);
		else if (dx < -EPSILON) face = face(t, face, dx, dy, dz, b.maxX, b.minY, b.maxY, b.minZ, b.maxZ, Direction.EAST, from.x, from.y, from.z);
		if (dy > EPSILON) face = face(t, face, dy, dz, dx, b.minY, b.minZ, b.maxZ, b.minX, b.maxX, Direction.DOWN, from.y, from.z, from.x);
		else if (dy < -EPSILON) face = face(t, face, dy, dz, dx, b.maxY, b.minZ, b.maxZ, b.minX, b.maxX, Direction.UP, from.y, from.z, from.x);
		if (dz > EPSILON) face = face(t, face, dz, dx, dy, b.minZ, b.minX, b.maxX, b.minY, b.maxY, Direction.NORTH, from.z, from.x, from.y);
		else if (dz < -EPSILON) face = face(t, face, dz, dx, dy, b.maxZ, b.minX, b.maxX, b.minY, b.maxY, Direction.SOUTH, from.z, from.x, from.y);
		return face;
	}

	/** One face: plane at 'plane' on the main axis, bounded by [minA, maxA] x [minB, maxB] on the other two. */
	@Nullable
	private static Direction face(double[] t, @Nullable Direction best, double d, double dA, double dB, double plane,
			double minA, double maxA, double minB, double maxB, Direction side, double start, double startA, double startB) {
		double f = (plane - start) / d;
		double a = startA + f * dA;
		double b = startB + f * dB;
		if (f >= 0 && f < t[0] && minA - EPSILON < a && a < maxA + EPSILON && minB - EPSILON < b && b < maxB + EPSILON) {
			t[0] = f;
			return side;
		}
		return best;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof AABB b && Double.compare(b.minX, minX) == 0 && Double.compare(b.minY, minY) == 0
				&& Double.compare(b.minZ, minZ) == 0 && Double.compare(b.maxX, maxX) == 0 && Double.compare(b.maxY, maxY) == 0
				&& Double.compare(b.maxZ, maxZ) == 0;
	}

	@Override
	public int hashCode() {
		// Equal boxes still hash alike, but the values differ from the game's AABB, which folds
		// the six doubleToLongBits values by hand rather than through Objects.hash.
		return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
	}

	@Override
	public String toString() {
		return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
	}
}
