// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core;

import net.minecraft.util.Mth;

/** Chunk section coordinates (16 blocks). */
public final class SectionPos {
	private SectionPos() {}

	public static int posToSectionCoord(double pos) {
		return Mth.floor(pos) >> 4;
	}
}
