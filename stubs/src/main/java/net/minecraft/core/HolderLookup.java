// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** Entries of a registry looked up by key; Provider gives the lookups of several registries. */
public interface HolderLookup<T> {
	Optional<Holder.Reference<T>> get(ResourceKey<T> key);

	interface Provider {
	}
}
