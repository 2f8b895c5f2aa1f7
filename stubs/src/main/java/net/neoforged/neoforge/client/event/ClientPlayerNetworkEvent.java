// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

/** The local player joining or leaving a server. */
public abstract class ClientPlayerNetworkEvent extends Event {
	/**
	 * NeoForge's event also carries the connection and has getters for all three; this stub keeps
	 * no connection and has no getters.
	 */
	@Nullable
	private final MultiPlayerGameMode gameMode;
	@Nullable
	private final LocalPlayer player;

	protected ClientPlayerNetworkEvent(@Nullable MultiPlayerGameMode gameMode, @Nullable LocalPlayer player) {
		this.gameMode = gameMode;
		this.player = player;
	}

	public static class LoggingIn extends ClientPlayerNetworkEvent {
		public LoggingIn(MultiPlayerGameMode gameMode, LocalPlayer player) {
			super(gameMode, player);
		}
	}

	public static class LoggingOut extends ClientPlayerNetworkEvent {
		public LoggingOut(@Nullable MultiPlayerGameMode gameMode, @Nullable LocalPlayer player) {
			super(gameMode, player);
		}
	}
}
