package com.synovio.mcdivers.registry;

import com.synovio.mcdivers.block.FlagBlock;
import com.synovio.mcdivers.block.FlagBlockEntity;
import com.synovio.mcdivers.block.FlagDesign;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mcdivers");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "mcdivers");

    /**
     * One flag block per design, named by the design id. Filled here in the static block, before
     * ModItems reads it for the flag items; EnumMap keeps the designs' declaration order.
     */
    public static final Map<FlagDesign, DeferredBlock<FlagBlock>> FLAGS;

    static {
        // An EnumMap keys the flags by design and iterates them in declaration order.
        Map<FlagDesign, DeferredBlock<FlagBlock>> flags = new EnumMap<>(FlagDesign.class);
        for (FlagDesign design : FlagDesign.values()) {
            // Each block is only a deferred entry here; its supplier runs when the block registry
            // fires.
            flags.put(design, BLOCKS.register(design.id(),
                    () -> new FlagBlock(design, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion())));
        }
        // The map is read-only, so other classes cannot add or swap flag blocks.
        FLAGS = Collections.unmodifiableMap(flags);
    }

    /**
     * FLAGS is filled earlier in class initialization. The blocks are looked up only when the type
     * is built, after they exist; build(null) passes no data fixer type.
     */
    public static final Supplier<BlockEntityType<FlagBlockEntity>> FLAG_ENTITY = BLOCK_ENTITIES.register("flag",
            () -> BlockEntityType.Builder.of(FlagBlockEntity::new,
                    FLAGS.values().stream().map(DeferredBlock::get).toArray(Block[]::new)).build(null));

    /**
     * The light a deployed sentry keeps in the air cell it stands in: air in every other way
     * (nothing to hit, nothing drawn, nothing dropped, replaced by whatever is placed there).
     */
    public static final Supplier<AirBlock> SENTRY_LIGHT = BLOCKS.register("sentry_light",
            () -> new AirBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().air()
                    .lightLevel(state -> 15)));

    private ModBlocks() {}

    /**
     * Both deferred registers must be attached to the mod bus; entries in an unattached register
     * are never registered.
     */
    public static void register(IEventBus modBus) {
        // Blocks and block entity types are separate registries, so both are attached.
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }
}
