// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The connection between the server and the one local client, in process. A payload is written by its codec
 * into bytes when sent and read back and handled at the receiving side's next tick ({@link #handleServerbound}
 * at the start of a server tick, {@link #handleClientbound} at the start of a client tick). Payloads to players
 * without a client (all but the connected one) are only recorded in {@link #sent()}.
 */
public final class InProcessNetwork {
	private static final Logger LOGGER = LoggerFactory.getLogger("InProcessNetwork");
	private static final int SENT_LOG_LIMIT = 10_000;

	/** A payload the server sent to a player (whether or not the player has a client). */
	public record Sent(ServerPlayer to, ResourceLocation id, CustomPacketPayload payload) {
	}

	private static UUID clientPlayerId;
	private static final List<byte[]> toClient = new ArrayList<>();
	private static final List<byte[]> toServer = new ArrayList<>();
	private static final List<Sent> sent = new ArrayList<>();

	private InProcessNetwork() {
	}

	/**
	 * The local client logs in as the player with this UUID (players are matched by UUID, so this holds across
	 * respawns). Call it before the server posts PlayerLoggedInEvent, or what the login sends is lost.
	 */
	public static synchronized void connect(UUID playerId) {
		clientPlayerId = playerId;
		toClient.clear();
		toServer.clear();
	}

	public static synchronized void disconnect() {
		clientPlayerId = null;
		toClient.clear();
		toServer.clear();
		EntityTracker.dropClientCopies();
	}

	public static UUID clientPlayerId() {
		return clientPlayerId;
	}

	public static boolean hasClient(Player player) {
		return clientPlayerId != null && clientPlayerId.equals(player.getUUID());
	}

	public static synchronized void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
		byte[] bytes = encode(payload, false, player.level().registryAccess());
		if (sent.size() >= SENT_LOG_LIMIT) sent.remove(0);
		sent.add(new Sent(player, payload.type().id(), payload));
		if (hasClient(player)) toClient.add(bytes);
	}

	public static synchronized void sendToServer(CustomPacketPayload payload) {
		if (clientPlayerId == null) throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: the client is not connected");
		toServer.add(encode(payload, true, Minecraft.getInstance().level.registryAccess()));
	}

	public static synchronized List<Sent> sent() {
		return List.copyOf(sent);
	}

	public static synchronized void clearSent() {
		sent.clear();
	}

	/** Server side, start of its tick: handles what the client sent since the last one. */
	public static void handleServerbound(MinecraftServer server) {
		List<byte[]> batch;
		synchronized (InProcessNetwork.class) {
			batch = new ArrayList<>(toServer);
			toServer.clear();
		}
		if (batch.isEmpty()) return;
		ServerPlayer sender = null;
		for (ServerLevel level : server.getAllLevels()) {
			for (ServerPlayer player : level.players()) {
				if (hasClient(player)) sender = player;
			}
		}
		if (sender == null) return;
		for (byte[] bytes : batch) {
			RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), sender.level().registryAccess());
			try {
				NetworkRegistry.readAndHandle(buf, true, context(sender));
			} catch (RuntimeException e) {
				// As the real server does with a bad packet: the client is disconnected.
				LOGGER.error("Error handling a payload from {}, disconnecting", sender.getName().getString(), e);
				disconnect();
				return;
			}
		}
	}

	/** Client side, start of its tick: handles what the server sent since the last one. */
	public static void handleClientbound() {
		List<byte[]> batch;
		synchronized (InProcessNetwork.class) {
			batch = new ArrayList<>(toClient);
			toClient.clear();
		}
		Minecraft minecraft = Minecraft.getInstance();
		for (byte[] bytes : batch) {
			if (minecraft == null || minecraft.level == null) return;
			RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), minecraft.level.registryAccess());
			NetworkRegistry.readAndHandle(buf, false, context(minecraft.player));
		}
	}

	private static byte[] encode(CustomPacketPayload payload, boolean toServer, RegistryAccess access) {
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
		NetworkRegistry.write(buf, payload, toServer);
		byte[] bytes = new byte[buf.readableBytes()];
		buf.readBytes(bytes);
		return bytes;
	}

	private static IPayloadContext context(Player player) {
		return new IPayloadContext() {
			@Override
			public Player player() {
				return player;
			}

			@Override
			public CompletableFuture<Void> enqueueWork(Runnable task) {
				// Runs at once on the caller's thread; an exception reaches the caller instead of
				// failing the returned future.
				task.run();
				return CompletableFuture.completedFuture(null);
			}
		};
	}
}
