// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Reading and writing a level. */
public interface LevelAccessor extends LevelReader {
	boolean setBlock(BlockPos pos, BlockState state, int flags);

	boolean removeBlock(BlockPos pos, boolean isMoving);

	long getGameTime();

	RandomSource getRandom();

	@Nullable
	MinecraftServer getServer();
}
