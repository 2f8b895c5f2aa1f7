// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** Blocks plus their light, for drawing. */
public interface BlockAndTintGetter extends BlockGetter {
	/** Light of one layer at the position, 0..15. */
	int getBrightness(LightLayer layer, BlockPos pos);

	default boolean canSeeSky(BlockPos pos) {
		return getBrightness(LightLayer.SKY, pos) >= 15;
	}
}
