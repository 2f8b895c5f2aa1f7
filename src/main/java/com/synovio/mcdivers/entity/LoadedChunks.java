package com.synovio.mcdivers.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Is a point known well enough to act on? On the server its chunk must be loaded
 * with its entities; on the client the chunk must be present.
 */
public final class LoadedChunks
{
    private LoadedChunks() {}

    /**
     * @return whether {@code pos} is inside the build height and its chunk is ready.
     */
    public static boolean isReady(Level level, BlockPos pos)
    {
        if (level.isOutsideBuildHeight(pos))
            return false;
        // Shifting right by 4 floors negative coordinates as well. For example, x = -1 maps to
        // chunk -1.
        return isReady(level, pos.getX() >> 4, pos.getZ() >> 4);
    }

    /**
     * @return whether the chunk at these chunk coordinates is loaded, and on the server
     *         also has its entities loaded.
     */
    public static boolean isReady(Level level, int chunkX, int chunkZ)
    {
        // On the server a chunk counts only once both its chunk and its entities are loaded, so
        // entity queries there see every entity.
        if (level instanceof ServerLevel server)
            return server.getChunkSource().getChunkNow(chunkX, chunkZ) != null
                && server.areEntitiesLoaded(ChunkPos.asLong(chunkX, chunkZ));
        return level.hasChunk(chunkX, chunkZ);
    }
}
