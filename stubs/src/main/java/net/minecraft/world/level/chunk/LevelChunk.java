// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The blocks of one 16 x 16 column. The flat terrain is computed (bedrock at the bottom, stone, three dirt layers,
 * grass at y 64, air above); blocks set since then are kept in a map over it.
 */
public class LevelChunk {
	public static final int SURFACE_Y = 64;

	private final ChunkPos pos;
	private final int minY;
	private final int height;
	private final Map<Integer, BlockState> changed = new HashMap<>();
	private final Map<BlockPos, BlockState> lightSources = new HashMap<>();
	private int highestChanged = Integer.MIN_VALUE;

	public LevelChunk(ChunkPos pos, int minY, int height) {
		this.pos = pos;
		this.minY = minY;
		this.height = height;
	}

	/** The terrain's own block at a height. */
	public BlockState generated(int y) {
		if (y == minY) return Blocks.BEDROCK.defaultBlockState();
		if (y < SURFACE_Y - 3) return Blocks.STONE.defaultBlockState();
		if (y < SURFACE_Y) return Blocks.DIRT.defaultBlockState();
		if (y == SURFACE_Y) return Blocks.GRASS_BLOCK.defaultBlockState();
		return Blocks.AIR.defaultBlockState();
	}

	public BlockState getBlockState(BlockPos p) {
		return getBlockState(p.getX(), p.getY(), p.getZ());
	}

	public BlockState getBlockState(int x, int y, int z) {
		if (y < minY || y >= minY + height) return Blocks.AIR.defaultBlockState();
		BlockState state = changed.get(index(x, y, z));
		return state != null ? state : generated(y);
	}

	/** Sets the block and returns the one it replaced (null when nothing changed). */
	public BlockState setBlockState(BlockPos p, BlockState state) {
		if (p.getY() < minY || p.getY() >= minY + height) return null;
		BlockState old = getBlockState(p);
		if (old == state) return null;
		int i = index(p.getX(), p.getY(), p.getZ());
		if (state == generated(p.getY())) changed.remove(i);
		else changed.put(i, state);
		highestChanged = Math.max(highestChanged, p.getY());
		if (state.getLightEmission() > 0) lightSources.put(p.immutable(), state);
		else lightSources.remove(p);
		return old;
	}

	/** The highest y that any column of this chunk may have above the terrain (where a heightmap scan starts). */
	public int getHighestNonTerrainY() {
		return Math.max(highestChanged, SURFACE_Y);
	}

	/** The placed blocks that give light, by position. */
	public Map<BlockPos, BlockState> getLightSources() {
		return lightSources;
	}

	/** The blocks set over the terrain, by position. */
	public Map<BlockPos, BlockState> getChangedBlocks() {
		Map<BlockPos, BlockState> out = new HashMap<>();
		int baseX = pos.getMinBlockX(), baseZ = pos.getMinBlockZ();
		for (Map.Entry<Integer, BlockState> e : changed.entrySet()) {
			int i = e.getKey();
			out.put(new BlockPos(baseX + (i & 15), (i >> 8) + minY, baseZ + (i >> 4 & 15)), e.getValue());
		}
		return out;
	}

	private int index(int x, int y, int z) {
		return (y - minY) << 8 | (z & 15) << 4 | (x & 15);
	}
}
