// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A chunk's coordinates (16 x 16 columns). */
public class ChunkPos {
	public final int x;
	public final int z;

	public ChunkPos(int x, int z) {
		this.x = x;
		this.z = z;
	}

	public static long asLong(int x, int z) {
		return (long) x & 4294967295L | ((long) z & 4294967295L) << 32;
	}

	public static int getX(long packed) {
		return (int) (packed & 4294967295L);
	}

	public static int getZ(long packed) {
		return (int) (packed >>> 32 & 4294967295L);
	}

	public int getMinBlockX() {
		return x << 4;
	}

	public int getMinBlockZ() {
		return z << 4;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ChunkPos p && p.x == x && p.z == z;
	}

	@Override
	public int hashCode() {
		return 1664525 * x + 1013904223 ^ 1664525 * (z ^ -559038737) + 1013904223;
	}

	@Override
	public String toString() {
		return "[" + x + ", " + z + "]";
	}
}
