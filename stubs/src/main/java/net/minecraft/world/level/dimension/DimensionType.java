// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level.dimension;

/** The fixed traits of a dimension. */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural, double coordinateScale,
		int minY, int height, int logicalHeight, float ambientLight) {
	public static final DimensionType OVERWORLD = new DimensionType(true, false, false, true, 1.0, -64, 384, 384, 0.0F);
	public static final DimensionType NETHER = new DimensionType(false, true, true, false, 8.0, 0, 256, 128, 0.1F);
}
