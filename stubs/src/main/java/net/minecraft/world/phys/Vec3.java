// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/** An immutable double vector. */
public class Vec3 implements Position {
	public static final Vec3 ZERO = new Vec3(0, 0, 0);

	public final double x;
	public final double y;
	public final double z;

	public Vec3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vec3(Vector3f v) {
		this(v.x(), v.y(), v.z());
	}

	public static Vec3 atLowerCornerOf(Vec3i v) {
		return new Vec3(v.getX(), v.getY(), v.getZ());
	}

	public static Vec3 atLowerCornerWithOffset(Vec3i v, double dx, double dy, double dz) {
		return new Vec3(v.getX() + dx, v.getY() + dy, v.getZ() + dz);
	}

	public static Vec3 atCenterOf(Vec3i v) {
		return atLowerCornerWithOffset(v, 0.5, 0.5, 0.5);
	}

	public static Vec3 atBottomCenterOf(Vec3i v) {
		return atLowerCornerWithOffset(v, 0.5, 0, 0.5);
	}

	/** The look vector of a pitch (xRot) and yaw (yRot) in degrees. */
	public static Vec3 directionFromRotation(float xRot, float yRot) {
		float cy = Mth.cos(-yRot * Mth.DEG_TO_RAD - Mth.PI);
		float sy = Mth.sin(-yRot * Mth.DEG_TO_RAD - Mth.PI);
		float cx = -Mth.cos(-xRot * Mth.DEG_TO_RAD);
		float sx = Mth.sin(-xRot * Mth.DEG_TO_RAD);
		return new Vec3(sy * cx, sx, cy * cx);
	}

	@Override
	public double x() { return x; }

	@Override
	public double y() { return y; }

	@Override
	public double z() { return z; }

	public double get(Direction.Axis axis) {
		return axis.choose(x, y, z);
	}

	public Vec3 normalize() {
		double d = Math.sqrt(x * x + y * y + z * z);
		return d < 1.0E-5F ? ZERO : new Vec3(x / d, y / d, z / d);
	}

	public double dot(Vec3 o) { return x * o.x + y * o.y + z * o.z; }

	public Vec3 cross(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }

	public Vec3 subtract(Vec3 o) { return subtract(o.x, o.y, o.z); }

	public Vec3 subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }

	public Vec3 add(Vec3 o) { return add(o.x, o.y, o.z); }

	public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

	public boolean closerThan(Position o, double distance) { return distanceToSqr(o.x(), o.y(), o.z()) < distance * distance; }

	public double distanceTo(Vec3 o) { return Math.sqrt(distanceToSqr(o)); }

	public double distanceToSqr(Vec3 o) { return distanceToSqr(o.x, o.y, o.z); }

	public double distanceToSqr(double px, double py, double pz) {
		double dx = px - x, dy = py - y, dz = pz - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public Vec3 scale(double f) { return multiply(f, f, f); }

	public Vec3 reverse() { return scale(-1); }

	public Vec3 multiply(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }

	public double length() { return Math.sqrt(lengthSqr()); }

	public double lengthSqr() { return x * x + y * y + z * z; }

	public double horizontalDistance() { return Math.sqrt(horizontalDistanceSqr()); }

	public double horizontalDistanceSqr() { return x * x + z * z; }

	public Vec3 lerp(Vec3 to, double delta) {
		return new Vec3(Mth.lerp(delta, x, to.x), Mth.lerp(delta, y, to.y), Mth.lerp(delta, z, to.z));
	}

	public Vector3f toVector3f() {
		return new Vector3f((float) x, (float) y, (float) z);
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
	}

	@Override
	public int hashCode() {
		long h = Double.doubleToLongBits(x);
		int r = (int) (h ^ h >>> 32);
		h = Double.doubleToLongBits(y);
		r = 31 * r + (int) (h ^ h >>> 32);
		h = Double.doubleToLongBits(z);
		return 31 * r + (int) (h ^ h >>> 32);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
