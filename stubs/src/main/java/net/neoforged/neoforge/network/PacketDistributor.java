// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.network;

import javax.annotation.Nullable;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Sends payloads: to the server from the client, to players from the server (see InProcessNetwork). */
public final class PacketDistributor {
	private PacketDistributor() {
	}

	public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
		InProcessNetwork.sendToServer(payload);
		for (CustomPacketPayload p : payloads) InProcessNetwork.sendToServer(p);
	}

	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		InProcessNetwork.sendToPlayer(player, payload);
		for (CustomPacketPayload p : payloads) InProcessNetwork.sendToPlayer(player, p);
	}

	/** Every player of the level strictly within radius of the point, except the excluded one. */
	public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z,
			double radius, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		for (ServerPlayer player : level.players()) {
			if (player == excluded) continue;
			double dx = x - player.getX();
			double dy = y - player.getY();
			double dz = z - player.getZ();
			if (dx * dx + dy * dy + dz * dz < radius * radius) sendToPlayer(player, payload, payloads);
		}
	}

	/** The players whose clients have the entity (not the entity itself when it is a player). */
	public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		for (ServerPlayer player : EntityTracker.trackingPlayers(entity)) sendToPlayer(player, payload, payloads);
	}
}
