// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.phys;

/** A float pair (rotations: x = pitch, y = yaw). */
public class Vec2 {
	public static final Vec2 ZERO = new Vec2(0, 0);

	public final float x;
	public final float y;

	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof Vec2 v && v.x == x && v.y == y;
	}

	@Override
	public int hashCode() {
		return 31 * Float.hashCode(x) + Float.hashCode(y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
