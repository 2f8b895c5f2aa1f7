package com.synovio.mcdivers.stratagem;

import com.synovio.mcdivers.client.StratagemInput;
import com.synovio.mcdivers.registry.ModItems;

import java.util.List;

import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/** Plays the stratagem terminal as a player does: chips clicked in, use held, arrow keys typed, use released. */
final class TerminalPlay {
    private TerminalPlay() {
    }

    /** Right-clicks each chip onto the terminal in the hotbar slot through the player's inventory menu. */
    static void install(ServerPlayer player, int hotbarSlot, Stratagem... chips) {
        for (Stratagem chip : chips) {
            player.inventoryMenu.setCarried(new ItemStack(ModItems.chip(chip)));
            // In the inventory menu the hotbar starts at slot 36, so hotbarSlot must be 0 to 8.
            // Button 1 is the right click, which puts the carried chip onto the stack in that
            // slot.
            player.inventoryMenu.clicked(36 + hotbarSlot, 1, ClickType.PICKUP, player);
        }
        // The cursor is emptied so that no chip is left carried after the loop.
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
    }

    /** Presses the use button afresh (after a tick without it) and ticks until client and server both use the item. */
    static void holdUse(GameHost host) {
        // Releasing first makes the press a fresh one even when use is already held.
        releaseUse(host);
        host.client.mouseHandler.onPress(host.client.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        host.tick(2);
    }

    /** Lets go of the use button: the client stops using and the server releases the item. */
    static void releaseUse(GameHost host) {
        host.client.mouseHandler.onPress(host.client.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        host.tick(2);
    }

    /** Types the arrows one per tick, then ticks until the server's answer is back on the client. */
    static void type(GameHost host, List<Arrow> arrows) {
        for (Arrow arrow : arrows) {
            // The keys come from the StratagemInput bindings, so a rebound key is followed.
            int key = switch (arrow) {
                case UP -> StratagemInput.UP.getKey().getValue();
                case DOWN -> StratagemInput.DOWN.getKey().getValue();
                case LEFT -> StratagemInput.LEFT.getKey().getValue();
                case RIGHT -> StratagemInput.RIGHT.getKey().getValue();
            };
            long window = host.client.getWindow().getWindow();
            // Press and release fall in the same tick, and each arrow gets one tick.
            host.client.keyboardHandler.keyPress(window, key, 0, GLFW.GLFW_PRESS, 0);
            host.client.keyboardHandler.keyPress(window, key, 0, GLFW.GLFW_RELEASE, 0);
            host.tick();
        }
        host.tick(2);
    }

    /** Holds use, types the stratagem's code and releases: the whole throw. */
    static void throwStratagem(GameHost host, Stratagem stratagem) {
        holdUse(host);
        type(host, stratagem.code());
        releaseUse(host);
    }

    /** The sounds the client started since it began, as ids. */
    static List<String> clientSounds(GameHost host) {
        return host.client.getSoundManager().getStarted().stream().map(s -> s.getLocation().toString()).toList();
    }

    /** The sounds the server level played, as ids. */
    static List<String> serverSounds(GameHost host) {
        return host.server.overworld().playedSounds().stream().map(s -> s.sound().value().getLocation().toString()).toList();
    }
}
