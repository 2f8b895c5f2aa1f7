// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core;

import net.minecraft.util.Mth;

/** Chunk section coordinates (16 blocks). */
public final class SectionPos {
	private SectionPos() {}

	public static int blockToSectionCoord(int block) {
		return block >> 4;
	}

	public static int blockToSectionCoord(double block) {
		return Mth.floor(block) >> 4;
	}

	public static int posToSectionCoord(double pos) {
		return Mth.floor(pos) >> 4;
	}
}
