/*
 * Starts a full host the way the launcher would, then checks that the mod's registry entries,
 * every declared payload type and its login listener are in place. The single test reads the
 * built-in registries and the network registry first. It then inspects what the logged-in player
 * was given and which payloads were sent to them. Finally it ticks twenty times to see the server
 * and the client advance together.
 */
package com.synovio.mcdivers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.network.ModNetwork;
import com.synovio.mcdivers.registry.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.InProcessNetwork;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** The mod starts in the host the way the launcher starts it. */
class ModStartTest {
    /**
     * Builds an id in the mod's namespace; payload registrations are looked up with this namespace
     * and the packet type's name, so a type registered under any other namespace fails the lookup.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("mcdivers", path);
    }

    /**
     * Sums stack sizes over every inventory slot, so an item given twice shows as a count above
     * one instead of passing.
     */
    private static int count(ServerPlayer player, Item item) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    @Test
    void loadsItsEntriesPayloadsAndListeners() {
        // Try-with-resources closes the host even when an assertion throws.
        try (GameHost host = GameHost.start(null, 0L, "Tester")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id("stratagem_terminal")));
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("orbital_laser")));
            assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id("terminal.ready")));
            // Each declared packet type must be registered, and its direction must match its
            // serverbound flag: true maps to TO_SERVER, false to TO_CLIENT. The type name is the
            // assertion message, so a failure names the packet.
            for (ModNetwork.Type<?> type : ModNetwork.PACKETS) {
                NetworkRegistry.Registration<?> registration = NetworkRegistry.get(id(type.name()));
                assertNotNull(registration, type.name());
                assertEquals(type.serverbound() ? NetworkRegistry.Direction.TO_SERVER : NetworkRegistry.Direction.TO_CLIENT,
                        registration.direction(), type.name());
            }

            // CommonEvents is on the game bus: the login gave the starter kit and synced the player's own state.
            ServerPlayer player = host.player();
            assertEquals(1, count(player, ModItems.STRATAGEM_TERMINAL.get()));
            assertEquals(1, count(player, ModItems.HELLDIVER_MANUAL.get()));
            // Looks for a recorded send addressed to this exact player object with the
            // stratagem_data id.
            assertTrue(InProcessNetwork.sent().stream().anyMatch(s -> s.to() == player && s.id().equals(id("stratagem_data"))));

            // Twenty host ticks must leave the server tick count at exactly 20, and the client
            // must then hold a local player with the server player's UUID.
            host.tick(20);
            assertEquals(20, host.server.getTickCount());
            assertNotNull(host.client.player);
            assertEquals(player.getUUID(), host.client.player.getUUID());
        }
    }
}
