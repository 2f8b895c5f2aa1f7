// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * The game as the launcher and the tests run it: the mods loaded for the client, an integrated server with its flat
 * overworld, and the client logged in as one player. {@link #tick()} is one game tick (server, then client).
 */
public final class GameHost implements AutoCloseable {
	public final MinecraftServer server;
	public final Minecraft client;

	private GameHost(MinecraftServer server, Minecraft client) {
		this.server = server;
		this.client = client;
	}

	/**
	 * Loads this mod (and the extra mods, e.g. "superbwarfare") if the process has not yet, starts a server on the
	 * world gameDir/world (null: no files, default configs) and logs the client in as the player of that name.
	 * The client's setup events go out once per process, so a mod first asked for later gets no client setup.
	 */
	public static GameHost start(@Nullable Path gameDir, long seed, String playerName, String... extraMods) {
		List<String> mods = new ArrayList<>(List.of("mcdivers"));
		mods.addAll(List.of(extraMods));
		ModLoader.load(Dist.CLIENT, gameDir, mods.toArray(String[]::new));
		Minecraft client = Minecraft.start();
		MinecraftServer server = new MinecraftServer(seed, gameDir == null ? null : gameDir.resolve("world"));
		server.start();
		// The offline-mode UUID, as the game gives a player without an account.
		UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
		client.connect(server, new ServerPlayer(server, server.overworld(), new GameProfile(id, playerName)));
		return new GameHost(server, client);
	}

	/** The server's player the client is logged in as (a respawn replaces it). */
	public ServerPlayer player() {
		return server.getPlayerList().getPlayer(client.player.getUUID());
	}

	/** One game tick: the server's, then the client's. */
	public void tick() {
		server.tickServer(() -> true);
		client.tick();
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) tick();
	}

	/** The client leaves (the player logs out), then the server stops. */
	@Override
	public void close() {
		client.disconnect();
		server.stopServer();
	}
}
