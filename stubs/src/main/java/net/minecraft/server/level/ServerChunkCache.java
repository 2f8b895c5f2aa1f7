// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;

/**
 * The server's chunks. Loaded are the chunks within the view distance of a player (square, as the game's tickets
 * reach), the spawn chunks (radius 2 around the world spawn) and the forced ones; the set is updated as the level ticks.
 */
public class ServerChunkCache extends ChunkSource {
	public static final int SPAWN_CHUNK_RADIUS = 2;

	private final ServerLevel level;
	/**
	 * Fixed at 10 here; the game takes the view distance from server settings.
	 */
	private int viewDistance = 10;

	public ServerChunkCache(ServerLevel level, int minY, int height) {
		super(minY, height);
		this.level = level;
	}

	/** Recomputes the loaded chunks from the players, the spawn area and the forced chunks. */
	public void updateLoaded() {
		Set<Long> wanted = new HashSet<>(level.getForcedChunks());
		int sx = level.getSharedSpawnPos().getX() >> 4, sz = level.getSharedSpawnPos().getZ() >> 4;
		addSquare(wanted, sx, sz, SPAWN_CHUNK_RADIUS);
		for (ServerPlayer player : level.players()) {
			addSquare(wanted, player.blockPosition().getX() >> 4, player.blockPosition().getZ() >> 4, viewDistance);
		}
		setLoaded(wanted);
	}

	private static void addSquare(Set<Long> set, int cx, int cz, int radius) {
		for (int x = cx - radius; x <= cx + radius; x++) {
			for (int z = cz - radius; z <= cz + radius; z++) set.add(ChunkPos.asLong(x, z));
		}
	}
}
