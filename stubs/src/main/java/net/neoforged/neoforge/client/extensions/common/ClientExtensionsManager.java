// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.client.extensions.common;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/** The client extensions registered per item. */
public final class ClientExtensionsManager {
	static final Map<Item, IClientItemExtensions> ITEMS = new IdentityHashMap<>();

	private ClientExtensionsManager() {}

	static void register(IClientItemExtensions extensions, Item item) {
		if (ITEMS.putIfAbsent(item, extensions) != null) {
			throw new IllegalStateException("Duplicate client extensions registration for item " + item);
		}
	}
}
