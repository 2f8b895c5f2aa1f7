/*
 * Tests the stratagem terminal through inventory-menu clicks handled on the server. A chip is set
 * in a main-inventory slot and left-clicked onto the cursor, then right-clicked onto the terminal
 * to install it. A right click with an empty cursor takes the last installed chip back. Results
 * are read from `StratagemTerminalItem.installed` and from the sound paths the overworld recorded
 * since `clearRecorded`. Other tests cover refusals, the list of stratagems offered with its extra
 * entry, tooltip text and the creative tab's contents and order.
 */
package com.synovio.mcdivers.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.registry.ModItems;
import com.synovio.mcdivers.stratagem.Stratagem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

/** Installing and removing stratagem chips in the terminal; the terminal's offer; the creative tab (issue 6). */
class ChipsTest {
    /** The inventory screen's slot of the first hotbar slot, where the starter kit put the terminal. */
    private static final int TERMINAL = 36;
    /** A main-inventory slot to pick chips up from. */
    private static final int SHELF = 9;

    /**
     * PICKUP with button 0 is a left click and with button 1 a right click, as in the vanilla
     * inventory menu.
     */
    private static void click(ServerPlayer player, int slot, int button) {
        player.containerMenu.clicked(slot, button, ClickType.PICKUP, player);
    }

    /** Puts the stack on the shelf and picks it up onto the cursor with a left click. */
    private static void pickUp(ServerPlayer player, Item item, int count) {
        // In the inventory menu, slots 9 to 35 are the same indices as in the player's inventory.
        // Hotbar slots 0 to 8 sit at 36 to 44, so inventory slot 1 is menu slot 37.
        player.getInventory().setItem(SHELF, new ItemStack(item, count));
        click(player, SHELF, 0);
    }

    /**
     * The paths of every sound played since the last `clearRecorded`, in the order they were
     * played.
     */
    private static List<String> sounds(GameHost host) {
        return host.server.overworld().playedSounds().stream().map(s -> s.sound().value().getLocation().getPath()).toList();
    }

    /**
     * Builds the tooltip with an empty context and the normal flag, and returns each line as plain
     * text.
     */
    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void insertTwoChipsAndRemoveOneThroughSlotClicks() {
        try (GameHost host = GameHost.start(null, 11L, "Chips")) {
            ServerPlayer player = host.player();
            ItemStack terminal = player.containerMenu.getSlot(TERMINAL).getItem();
            assertTrue(terminal.is(ModItems.STRATAGEM_TERMINAL.get()));
            host.server.overworld().clearRecorded();

            // Two chips go onto the cursor, and a right click on the terminal installs just one of
            // them.
            pickUp(player, ModItems.chip(Stratagem.EAGLE_AIRSTRIKE), 2);
            click(player, TERMINAL, 1);
            assertEquals(1, player.containerMenu.getCarried().getCount(), "one chip taken from the cursor");
            // The chip left over is thrown away so the next pick-up starts from an empty cursor.
            player.containerMenu.setCarried(ItemStack.EMPTY);
            pickUp(player, ModItems.chip(Stratagem.SENTRY_GATLING), 1);
            click(player, TERMINAL, 1);
            assertTrue(player.containerMenu.getCarried().isEmpty());
            // Chips are listed in the order they were installed.
            assertEquals(List.of(Stratagem.EAGLE_AIRSTRIKE, Stratagem.SENTRY_GATLING), StratagemTerminalItem.installed(terminal));

            // With an empty cursor, a right click takes out the chip installed last,
            // SENTRY_GATLING.
            click(player, TERMINAL, 1);
            ItemStack removed = player.containerMenu.getCarried();
            assertTrue(removed.is(ModItems.chip(Stratagem.SENTRY_GATLING)) && removed.getCount() == 1, "last chip back on the cursor");
            assertEquals(List.of(Stratagem.EAGLE_AIRSTRIKE), StratagemTerminalItem.installed(terminal));
            // Putting chips on the shelf plays no sound, so only the terminal's three sounds are
            // recorded.
            assertEquals(List.of("terminal.chip_insert", "terminal.chip_insert", "terminal.chip_remove"), sounds(host));

            // Pulling the last chip leaves no empty list behind in the stack's data.
            player.containerMenu.setCarried(ItemStack.EMPTY);
            click(player, TERMINAL, 1);
            // Passes whether the stack has no data at all or data without the key.
            assertTrue(ItemData.get(terminal) == null || !ItemData.get(terminal).contains("InstalledStratagems"));
        }
    }

    @Test
    void fullDuplicateCreativeAndStackedTerminalsRefuseChips() {
        try (GameHost host = GameHost.start(null, 12L, "Chips")) {
            ServerPlayer player = host.player();
            ItemStack terminal = player.containerMenu.getSlot(TERMINAL).getItem();
            List<Stratagem> four = List.of(Stratagem.ORBITAL_LASER, Stratagem.GUARD_DOG, Stratagem.SEAF_SQUAD, Stratagem.CARPET_BOMBING);
            // Four chips fill the terminal, so the fifth distinct one is refused.
            for (Stratagem s : four) {
                pickUp(player, ModItems.chip(s), 1);
                click(player, TERMINAL, 1);
            }
            // Sounds from the four installs are dropped so the check below counts only the
            // refusals.
            host.server.overworld().clearRecorded();
            for (Stratagem refused : List.of(Stratagem.ONE_TRUE_FLAG, Stratagem.ORBITAL_LASER)) {
                // The fifth chip, then a duplicate: both stay on the cursor.
                player.containerMenu.setCarried(ItemStack.EMPTY);
                pickUp(player, ModItems.chip(refused), 1);
                click(player, TERMINAL, 1);
                assertTrue(player.containerMenu.getCarried().is(ModItems.chip(refused)));
                assertEquals(four, StratagemTerminalItem.installed(terminal));
            }
            assertEquals(List.of("terminal.error", "terminal.error"), sounds(host));

            player.containerMenu.setCarried(ItemStack.EMPTY);
            ItemStack creative = new ItemStack(ModItems.CREATIVE_STRATAGEM_TERMINAL.get());
            // Inventory slots 1 and 2 are menu slots 37 and 38, hence TERMINAL + 1 and TERMINAL +
            // 2.
            player.getInventory().setItem(1, creative);
            ItemStack stacked = new ItemStack(ModItems.STRATAGEM_TERMINAL.get(), 2);
            player.getInventory().setItem(2, stacked);
            for (int slot : new int[] {TERMINAL + 1, TERMINAL + 2}) {
                pickUp(player, ModItems.chip(Stratagem.GUARD_DOG), 1);
                click(player, slot, 1);
                // The refused chip is cleared each time so the next pick-up starts from an empty
                // cursor.
                player.containerMenu.setCarried(ItemStack.EMPTY);
            }
            assertEquals(List.of(), StratagemTerminalItem.installed(creative));
            assertEquals(List.of(), StratagemTerminalItem.installed(stacked));
            // Sounds were not cleared since the loop above, so the same two errors show that these
            // two refusals played nothing.
            assertEquals(List.of("terminal.error", "terminal.error"), sounds(host), "no insert sound");
        }
    }

    @Test
    void offersTooltipsAndTheCreativeTab() {
        try (GameHost host = GameHost.start(null, 13L, "Chips")) {
            ServerPlayer player = host.player();
            ItemStack terminal = player.containerMenu.getSlot(TERMINAL).getItem();
            StratagemTerminalItem item = (StratagemTerminalItem) terminal.getItem();
            pickUp(player, ModItems.chip(Stratagem.ORBITAL_PRECISION_STRIKE), 1);
            click(player, TERMINAL, 1);
            assertEquals(List.of(Stratagem.ORBITAL_PRECISION_STRIKE), item.availableStratagems(terminal));
            pickUp(player, ModItems.chip(Stratagem.EAGLE_STRAFING_RUN), 1);
            click(player, TERMINAL, 1);
            // Once an Eagle chip is installed, EAGLE_REARM is offered after the installed chips.
            assertEquals(List.of(Stratagem.ORBITAL_PRECISION_STRIKE, Stratagem.EAGLE_STRAFING_RUN, Stratagem.EAGLE_REARM),
                    item.availableStratagems(terminal));
            // Every stratagem except EAGLE_REARM has a chip, which makes 13.
            List<Stratagem> chips = Arrays.stream(Stratagem.values()).filter(s -> s != Stratagem.EAGLE_REARM).toList();
            assertEquals(13, chips.size());
            ItemStack creative = new ItemStack(ModItems.CREATIVE_STRATAGEM_TERMINAL.get());
            // The creative terminal offers all 13 in enum order without any chips installed.
            assertEquals(chips, ModItems.CREATIVE_STRATAGEM_TERMINAL.get().availableStratagems(creative));

            List<String> lines = tooltip(terminal);
            // A terminal tooltip line is a bullet, the stratagem's name and its arrow sequence.
            assertTrue(lines.contains(" • Orbital Precision Strike →→↑"), lines.toString());
            assertTrue(lines.contains(" • Eagle Strafing Run ↑→→"), lines.toString());
            List<String> chipLines = tooltip(new ItemStack(ModItems.chip(Stratagem.SENTRY_GATLING)));
            // The first two lines of a chip's tooltip are a category word and the arrow sequence.
            assertEquals(List.of("Sentry", "↓↑→←"), chipLines.subList(0, 2));

            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("mcdivers", "mcdivers"));
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, host.server.registryAccess()));
            List<String> expected = new ArrayList<>(List.of("stratagem_terminal", "creative_stratagem_terminal", "helldiver_manual"));
            chips.forEach(s -> expected.add(s.id() + "_chip"));
            expected.add("super_earth_flag");
            // The tab lists both terminals, the manual, one chip per stratagem in enum order, and
            // the flag last; items are compared by registry path.
            assertEquals(expected, tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList());
        }
    }
}
