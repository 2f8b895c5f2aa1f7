// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The server's end of a player's connection. The stand-in keeps what the server sent the player's screen
 * (chat lines and action-bar messages, in order) where a test can read them; payloads go through PacketDistributor.
 */
public class ServerGamePacketListenerImpl {
	public record SystemMessage(Component message, boolean overlay) {
	}

	public ServerPlayer player;
	private final List<SystemMessage> messages = new ArrayList<>();
	private int teleportId;

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.player = player;
	}

	/** Moves the player to the spot (the client is told the new position). */
	public void teleport(double x, double y, double z, float yRot, float xRot) {
		teleportId++;
		// No packet is sent and no confirmation awaited, unlike the game, which waits for the
		// client to accept.
		player.moveTo(x, y, z, yRot, xRot);
		player.setDeltaMovement(player.getDeltaMovement().multiply(1.0, 0.0, 1.0));
		player.resetFallDistance();
	}

	public int teleportCount() {
		return teleportId;
	}

	public void sendSystemMessage(Component message, boolean overlay) {
		messages.add(new SystemMessage(message, overlay));
	}

	/** Everything sent to the player's chat and action bar, oldest first. */
	public List<SystemMessage> sentMessages() {
		return List.copyOf(messages);
	}

	public List<Component> actionBarMessages() {
		return messages.stream().filter(SystemMessage::overlay).map(SystemMessage::message).toList();
	}

	public List<Component> chatMessages() {
		return messages.stream().filter(m -> !m.overlay()).map(SystemMessage::message).toList();
	}

	public void clearMessages() {
		messages.clear();
	}

	// What the client asks of the server, as the game's packet handlers do it (the stand-in passes plain arguments).

	public InteractionResult handleInteract(Entity target, InteractionHand hand) {
		return player.interactOn(target, hand);
	}
}
