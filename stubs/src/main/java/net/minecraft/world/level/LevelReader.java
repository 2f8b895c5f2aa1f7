// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/** Reading a level: blocks, heightmaps and which chunks are present. */
public interface LevelReader extends BlockAndTintGetter {
	int getHeight(Heightmap.Types type, int x, int z);

	boolean hasChunk(int chunkX, int chunkZ);

	DimensionType dimensionType();

	boolean isClientSide();

	default boolean hasChunkAt(BlockPos pos) {
		return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

}
