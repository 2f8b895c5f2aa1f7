// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;

/** The level renderer's statics. */
public class LevelRenderer {
	/** Packed light at a block: its sky and block brightness. */
	public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
		int sky = level.getBrightness(LightLayer.SKY, pos);
		int block = level.getBrightness(LightLayer.BLOCK, pos);
		// The host also counts emitted light.
		return sky << 20 | block << 4;
	}
}
