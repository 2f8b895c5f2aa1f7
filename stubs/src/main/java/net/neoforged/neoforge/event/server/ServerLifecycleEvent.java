// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerLifecycleEvent extends Event {
	/**
	 * NeoForge adds getServer().
	 */
	protected final MinecraftServer server;

	protected ServerLifecycleEvent(MinecraftServer server) {
		this.server = server;
	}
}
