// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Vanilla block tags; their members are bound on BuiltInRegistries.BLOCK by the host's blocks. */
public final class BlockTags {
	public static final TagKey<Block> DIRT = create("dirt");
	public static final TagKey<Block> LEAVES = create("leaves");

	private BlockTags() {}

	private static TagKey<Block> create(String name) {
		return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
	}
}
