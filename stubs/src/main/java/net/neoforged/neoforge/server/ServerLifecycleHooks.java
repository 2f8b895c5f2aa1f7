// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.server;

import java.nio.file.Path;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.EntityTracker;

/** What the server calls as it starts and stops. */
public final class ServerLifecycleHooks {
	/**
	 * Nothing reads this field, since this stub has no getCurrentServer(), unlike NeoForge's
	 * ServerLifecycleHooks.
	 */
	private static MinecraftServer currentServer;

	private ServerLifecycleHooks() {
	}

	/**
	 * Loads the SERVER configs from {@code serverConfigDir} (the world's serverconfig/; null: defaults, no file),
	 * the global loot modifiers, then posts ServerAboutToStartEvent.
	 */
	public static void handleServerAboutToStart(MinecraftServer server, @Nullable Path serverConfigDir) {
		currentServer = server;
		ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, serverConfigDir);
		LootModifierManager.load();
		NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
	}

	/** Posts ServerStoppedEvent, then unloads the SERVER configs and forgets the tracked entities. */
	public static void handleServerStopped(MinecraftServer server) {
		NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
		ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER);
		EntityTracker.reset();
		currentServer = null;
	}
}
