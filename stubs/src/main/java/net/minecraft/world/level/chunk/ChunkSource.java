// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;

/**
 * All chunks of a level. A chunk's data is made on first access and kept for the life of the level (the stand-in's
 * save); a chunk counts as loaded only while something holds it (players, the spawn area, forced chunks).
 */
public class ChunkSource {
	private final int minY;
	private final int height;
	private final Map<Long, LevelChunk> chunks = new HashMap<>();
	protected final Set<Long> loaded = new HashSet<>();

	public ChunkSource(int minY, int height) {
		this.minY = minY;
		this.height = height;
	}

	/** The chunk's data, loaded or not. */
	public synchronized LevelChunk getChunk(int x, int z) {
		return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(new ChunkPos(x, z), minY, height));
	}

	@Nullable
	public LevelChunk getChunkNow(int x, int z) {
		return hasChunk(x, z) ? getChunk(x, z) : null;
	}

	public synchronized boolean hasChunk(int x, int z) {
		return loaded.contains(ChunkPos.asLong(x, z));
	}

	/** Replaces the set of loaded chunks. */
	protected synchronized void setLoaded(Set<Long> chunks) {
		loaded.clear();
		loaded.addAll(chunks);
	}

	public synchronized Set<Long> getLoadedChunks() {
		return Set.copyOf(loaded);
	}

}
