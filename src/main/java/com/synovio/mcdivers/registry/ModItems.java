/*
 * Registers the mod's items and its creative tab in two deferred registers, which register binds
 * to the mod bus. Flag block items and stratagem chips are registered by loops in static blocks.
 * Java runs these in source order, so each map is declared above the block that fills it. The
 * tab's display callback reads the terminals, the manual, the chip map and the flag map, and chip
 * looks up a chip item by stratagem.
 */
package com.synovio.mcdivers.registry;

import com.synovio.mcdivers.block.FlagDesign;
import com.synovio.mcdivers.item.GuardDogBackpackItem;
import com.synovio.mcdivers.item.HelldiverManualItem;
import com.synovio.mcdivers.item.OneTrueFlagItem;
import com.synovio.mcdivers.item.StratagemChipItem;
import com.synovio.mcdivers.item.StratagemTerminalItem;
import com.synovio.mcdivers.stratagem.Stratagem;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mcdivers");
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "mcdivers");

    public static final Supplier<StratagemTerminalItem> STRATAGEM_TERMINAL = ITEMS.register(
            "stratagem_terminal",
            () -> new StratagemTerminalItem(new Item.Properties().stacksTo(1), false));

    public static final Supplier<StratagemTerminalItem> CREATIVE_STRATAGEM_TERMINAL = ITEMS.register(
            "creative_stratagem_terminal",
            () -> new StratagemTerminalItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC), true));

    public static final Supplier<HelldiverManualItem> HELLDIVER_MANUAL = ITEMS.register(
            "helldiver_manual",
            () -> new HelldiverManualItem(new Item.Properties().stacksTo(16)));

    /**
     * EnumMap keeps designs in FlagDesign order, and the tab listing follows that order.
     */
    private static final Map<FlagDesign, Supplier<BlockItem>> FLAGS = new EnumMap<>(FlagDesign.class);

    static {
        // Registers one block item for each entry in ModBlocks.FLAGS, named with the design's id.
        // block.get() runs only inside the supplier, after blocks have been registered.
        ModBlocks.FLAGS.forEach((design, block) -> FLAGS.put(design,
                ITEMS.register(design.id(), () -> new BlockItem(block.get(), new Item.Properties()))));
    }

    public static final Supplier<GuardDogBackpackItem> GUARD_DOG_BACKPACK = ITEMS.register(
            "guard_dog_backpack",
            () -> new GuardDogBackpackItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    public static final Supplier<OneTrueFlagItem> ONE_TRUE_FLAG = ITEMS.register(
            "one_true_flag",
            () -> new OneTrueFlagItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    private static final Map<Stratagem, Supplier<StratagemChipItem>> CHIPS = new EnumMap<>(Stratagem.class);

    static {
        for (Stratagem s : Stratagem.values()) {
            // Only stratagems whose hasChip() is true receive a chip, named <id>_chip.
            if (s.hasChip()) {
                CHIPS.put(s, ITEMS.register(s.id() + "_chip",
                        () -> new StratagemChipItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON), s)));
            }
        }
    }

    /** Plain item; serves as the creative tab icon. */
    public static final Supplier<Item> SUPER_EARTH_EMBLEM = ITEMS.register(
            "super_earth_emblem",
            () -> new Item(new Item.Properties()));

    public static final Supplier<CreativeModeTab> TAB = TABS.register(
            "mcdivers",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.mcdivers"))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .icon(() -> SUPER_EARTH_EMBLEM.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        output.accept(STRATAGEM_TERMINAL.get());
                        output.accept(CREATIVE_STRATAGEM_TERMINAL.get());
                        output.accept(HELLDIVER_MANUAL.get());
                        // Chips and then flags follow, each in enum order; the backpack, the
                        // one-true flag and the emblem are not listed in the tab.
                        CHIPS.values().forEach(chip -> output.accept(chip.get()));
                        FLAGS.values().forEach(flag -> output.accept(flag.get()));
                    })
                    .build());

    private ModItems() {}

    public static Item chip(Stratagem stratagem) {
        // Precondition: the stratagem must have a chip. Stratagems without one have no map entry,
        // so the lookup has nothing to return.
        return CHIPS.get(stratagem).get();
    }

    public static void register(IEventBus modBus) {
        // Both registers must be bound for the items and the tab to exist.
        ITEMS.register(modBus);
        TABS.register(modBus);
    }
}
