// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks the flat world and the mod use, with their tags. */
public final class Blocks {
	public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().air()));
	public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
	public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.GRASS).strength(0.6F)));
	public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F)));
	public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).noLootTable()));
	public static final Block OAK_LEAVES = register("oak_leaves", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2F).noOcclusion()));
	public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100.0F).noLootTable()));

	static {
		// These tags are fixed in code. DIRT holds only dirt and grass block, and LEAVES only oak
		// leaves. The game loads its tags from data packs, where both have more members.
		Map<net.minecraft.tags.TagKey<Block>, List<Holder<Block>>> tags = Map.of(
				BlockTags.DIRT, List.of(holder(DIRT), holder(GRASS_BLOCK)),
				BlockTags.LEAVES, List.of(holder(OAK_LEAVES)));
		BuiltInRegistries.BLOCK.bindTags(tags);
	}

	private Blocks() {}

	private static Holder<Block> holder(Block block) {
		return BuiltInRegistries.BLOCK.wrapAsHolder(block);
	}

	private static Block register(String id, Block block) {
		return Registry.register(BuiltInRegistries.BLOCK, id, block);
	}
}
