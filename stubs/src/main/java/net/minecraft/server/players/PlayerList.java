// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The players on the server: login (PlayerLoggedInEvent), logout (PlayerLoggedOutEvent), respawn, lookup. */
public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	/** The players' saved data (the game's playerdata), written at logout and read at the next login. */
	private final Map<UUID, CompoundTag> playerData = new HashMap<>();
	/** The world's playerdata folder, where that data is kept between starts as &lt;uuid&gt;.dat (null: in memory only). */
	@Nullable
	private final Path playerDataDir;

	public PlayerList(MinecraftServer server, @Nullable Path playerDataDir) {
		this.server = server;
		this.playerDataDir = playerDataDir;
	}

	/** The player's saved data is loaded, it enters its level (ServerPlayer.serverLevel()) and the login event is posted. */
	public void placeNewPlayer(ServerPlayer player) {
		if (getPlayer(player.getUUID()) != null) throw new IllegalStateException("Player " + player.getUUID() + " is already logged in");
		CompoundTag saved = playerData.get(player.getUUID());
		Path file = playerDataDir == null ? null : playerDataDir.resolve(player.getUUID() + ".dat");
		try {
			if (saved == null && file != null && Files.exists(file)) saved = NbtIo.readCompressed(file);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
		if (saved != null) player.load(saved);
		players.add(player);
		ServerLevel level = player.serverLevel();
		level.addNewPlayer(player);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
	}

	/** Logout: the event, the player's data is saved, then the player leaves its level. */
	public void remove(ServerPlayer player) {
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
		CompoundTag saved = player.saveWithoutId(new CompoundTag());
		playerData.put(player.getUUID(), saved);
		if (playerDataDir != null) {
			try {
				Files.createDirectories(playerDataDir);
				NbtIo.writeCompressed(saved, playerDataDir.resolve(player.getUUID() + ".dat"));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot write the data of player " + player.getUUID(), e);
			}
		}
		player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
		players.remove(player);
	}

	/**
	 * A new player object takes the old one's place (after death, or when leaving the End): same id, UUID and
	 * connection; restoreFrom, PlayerEvent.Clone (wasDeath unless kept), placed at the world spawn, PlayerRespawnEvent.
	 */
	public ServerPlayer respawn(ServerPlayer old, boolean keepInventory, Entity.RemovalReason reason) {
		ServerLevel level = old.serverLevel();
		players.remove(old);
		level.removePlayerImmediately(old, reason);
		ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
		fresh.setId(old.getId());
		fresh.restoreFrom(old, keepInventory);
		NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepInventory));
		// Always the world spawn; the game uses the player's bed or respawn anchor when one is
		// set.
		BlockPos spawn = level.getSharedSpawnPos();
		fresh.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
		level.addNewPlayer(fresh);
		players.add(fresh);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
		return fresh;
	}

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	@Nullable
	public ServerPlayer getPlayer(UUID uuid) {
		for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
		return null;
	}
}
