// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.InProcessNetwork;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Starts the game with the mod: {@code Launcher [ticks] [--with superbwarfare] [--dir run]}. Opens the flat world in
 * the game folder (default run/), logs one player in on the client, runs the ticks (default 100) and prints what
 * the mods registered, the player and its inventory, and what the run did.
 */
public final class Launcher {
	private Launcher() {
	}

	public static void main(String[] args) {
		int ticks = 100;
		Path gameDir = Path.of("run");
		List<String> extraMods = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--with" -> extraMods.add(args[++i]);
				case "--dir" -> gameDir = Path.of(args[++i]);
				default -> ticks = Integer.parseInt(args[i]);
			}
		}
		List<String> mods = new ArrayList<>(List.of("mcdivers"));
		mods.addAll(extraMods);

		GameHost host = GameHost.start(gameDir.toAbsolutePath(), 0L, "Dev", extraMods.toArray(String[]::new));
		System.out.println("Game folder: " + gameDir.toAbsolutePath());
		for (String mod : mods) {
			System.out.println("Mod " + mod + " registered:");
			for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
				long count = registry.keySet().stream().filter(id -> id.getNamespace().equals(mod)).count();
				if (count > 0) System.out.printf("  %-40s %d%n", registry.key().location(), count);
			}
			long payloads = NetworkRegistry.payloads().keySet().stream().filter(id -> id.getNamespace().equals(mod)).count();
			if (payloads > 0) System.out.printf("  %-40s %d%n", "payload types", payloads);
		}

		ServerPlayer player = host.player();
		System.out.printf("Player %s (%s) joined %s at %.1f %.1f %.1f; client player %s%n", player.getGameProfile().getName(),
				player.getUUID(), player.level().dimension().location(), player.getX(), player.getY(), player.getZ(),
				host.client.player == null ? "missing" : "in " + host.client.level.dimension().location());
		printInventory("Inventory after login:", player);

		host.tick(ticks);

		player = host.player();
		System.out.printf("Ran %d ticks: server tick %d, game time %d; player at %.1f %.1f %.1f, on ground %s, health %.1f%n", ticks,
				host.server.getTickCount(), player.level().getGameTime(), player.getX(), player.getY(), player.getZ(),
				player.onGround(), player.getHealth());
		Map<ResourceLocation, Integer> sent = new TreeMap<>();
		for (InProcessNetwork.Sent s : InProcessNetwork.sent()) sent.merge(s.id(), 1, Integer::sum);
		System.out.println("Payloads sent to players: " + (sent.isEmpty() ? "none" : sent));
		Map<ResourceLocation, Integer> entities = new TreeMap<>();
		for (Entity entity : player.serverLevel().getAllEntities()) entities.merge(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()), 1, Integer::sum);
		System.out.println("Entities in the overworld: " + entities);
		System.out.println("Messages to the player: " + player.connection.sentMessages().stream().map(m -> m.message().getString()).toList());
		printInventory("Inventory now:", player);

		host.close();
		System.out.println("Stopped.");
	}

	private static void printInventory(String title, ServerPlayer player) {
		System.out.println(title);
		boolean empty = true;
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			ItemStack stack = player.getInventory().getItem(slot);
			if (stack.isEmpty()) continue;
			empty = false;
			System.out.printf("  slot %2d: %d x %s%n", slot, stack.getCount(), BuiltInRegistries.ITEM.getKey(stack.getItem()));
		}
		if (empty) System.out.println("  (empty)");
	}
}
