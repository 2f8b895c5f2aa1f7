/*
 * Checks the starter kit and the per-player StratagemData across joins, saves, deaths and client
 * sync. The first-join flags in the saved data keep the kit from being given twice after a logout
 * and a login. A full inventory makes the kit drop as item entities, and turning both config
 * options off gives nothing and leaves the flags unset. A death respawn copies the saved data to
 * the new player but not the armed stratagem, and the client receives its own data and ship as
 * well as other players' ships. kit scores the inventory so one number tells terminals and manuals
 * apart.
 */
package com.synovio.mcdivers.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.destroyer.ShipName;
import com.synovio.mcdivers.destroyer.SuperDestroyer;
import com.synovio.mcdivers.registry.ModItems;
import com.synovio.mcdivers.stratagem.Stratagem;
import com.synovio.mcdivers.stratagem.StratagemData;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Starter kit, the player's saved stratagem data and its sync (issue 5). */
class PlayerDataTest {
    /**
     * The UUID comes from the name's bytes, so the same name always gives the same id. Each test
     * uses distinct names.
     */
    private static ServerPlayer newPlayer(GameHost host, String name) {
        return new ServerPlayer(host.server, host.server.overworld(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
    }

    /** Terminals × 10 + manuals in the inventory. */
    private static int kit(Player player) {
        int kit = 0;
        // Every slot of the inventory container is scanned. Weighting terminals by 10 lets one sum
        // separate the items: one of each scores 11, two manuals alone score 2.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(ModItems.STRATAGEM_TERMINAL.get())) kit += 10 * stack.getCount();
            if (stack.is(ModItems.HELLDIVER_MANUAL.get())) kit += stack.getCount();
        }
        return kit;
    }

    @Test
    void firstJoinGivesTheKitOnceAlsoAfterSaveAndRejoin() {
        try (GameHost host = GameHost.start(null, 5L, "Kit")) {
            ServerPlayer player = host.player();
            assertEquals(11, kit(player), "one terminal and one manual");
            // The player throws the kit away, logs out (data saved) and back in (data loaded): nothing is given again.
            player.getInventory().clearContent();
            GameProfile profile = player.getGameProfile();
            host.client.disconnect();
            // A new ServerPlayer with the same profile, so its data comes from what was saved at
            // disconnect.
            ServerPlayer back = new ServerPlayer(host.server, host.server.overworld(), profile);
            host.client.connect(host.server, back);
            host.tick();
            assertEquals(0, kit(host.player()));
            // This flag survives the save and load, and it is what stops a second kit.
            assertTrue(PlayerData.stratagemData(host.player()).receivedTerminal());
        }
    }

    @Test
    void fullInventoryDropsTheKitAndTheOptionsOffGiveNothing() {
        try (GameHost host = GameHost.start(null, 6L, "Kit")) {
            ServerPlayer full = newPlayer(host, "Full");
            // The inventory is filled with chips before joining, so the kit cannot be inserted.
            for (int i = 0; i < 36; i++) full.getInventory().add(new ItemStack(ModItems.chip(Stratagem.GUARD_DOG), 16));
            host.server.getPlayerList().placeNewPlayer(full);
            // Drops are searched within 2 blocks of the player's box and expected in the order
            // terminal, then manual.
            List<ItemEntity> dropped = host.server.overworld().getEntitiesOfClass(ItemEntity.class, full.getBoundingBox().inflate(2.0));
            assertEquals(List.of(ModItems.STRATAGEM_TERMINAL.get(), ModItems.HELLDIVER_MANUAL.get()),
                    dropped.stream().map(e -> e.getItem().getItem()).toList());

            Config.GIVE_TERMINAL_ON_FIRST_JOIN.set(false);
            Config.GIVE_MANUAL_ON_FIRST_JOIN.set(false);
            ServerPlayer none = newPlayer(host, "None");
            host.server.getPlayerList().placeNewPlayer(none);
            assertEquals(0, kit(none));
            StratagemData data = PlayerData.stratagemData(none);
            // This contrasts with the first test, where giving the kit set the flag.
            assertTrue(!data.receivedTerminal() && !data.receivedManual(), "flags stay unset for a later join");
        }
    }

    @Test
    void deathCopiesTheSavedDataAndTheClientReceivesItsOwnAndOthersShips() {
        try (GameHost host = GameHost.start(null, 7L, "Diver")) {
            host.tick();
            ServerPlayer old = host.player();
            // The ship seed on the client's player must equal the server's after one tick.
            assertEquals(SuperDestroyer.seedOf(old), SuperDestroyer.seedOf(host.client.player), "own ship synced on login");

            // The same tick is used to record the uses and later to query the client's status.
            long now = old.level().getGameTime();
            StratagemData data = PlayerData.stratagemData(old);
            data.recordUse(Stratagem.ORBITAL_PRECISION_STRIKE, now);
            data.recordUse(Stratagem.EAGLE_500KG_BOMB, now);
            data.recordUse(Stratagem.EAGLE_STRAFING_RUN, now);
            data.setDestroyerName(ShipName.custom("Unbroken Vigil"));
            data.setArmed(Stratagem.SENTRY_GATLING);

            old.kill();
            // false with reason KILLED takes the death respawn path, which exercises copying the
            // saved data to a new player object.
            ServerPlayer fresh = host.server.getPlayerList().respawn(old, false, Entity.RemovalReason.KILLED);
            StratagemData copy = PlayerData.stratagemData(fresh);
            assertNotSame(data, copy);
            // Comparing save() output checks every saved field at once.
            assertEquals(data.save(), copy.save(), "cooldowns, Eagle pool, flags, name and airframe carried over");
            assertNull(copy.armed(), "the arm is not copied");

            host.tick();
            assertEquals(fresh.getUUID(), host.client.player.getUUID());
            StratagemData client = PlayerData.stratagemData(host.client.player);
            // The orbital's 1800-tick cooldown, 90 seconds at 20 ticks a second, is still full at
            // the tick of use.
            assertEquals(new StratagemData.Status(StratagemData.State.COOLDOWN, 1800, 0),
                    client.status(Stratagem.ORBITAL_PRECISION_STRIKE, now));
            assertEquals(copy.eagleRearmUntil(), client.eagleRearmUntil());
            // The custom name is shown with the "SES " prefix.
            assertEquals("SES Unbroken Vigil", SuperDestroyer.nameComponent(host.client.player).getString());

            // Another player comes into view: the client is sent that player's ship.
            ServerPlayer other = newPlayer(host, "Other");
            host.server.getPlayerList().placeNewPlayer(other);
            host.tick();
            // The client's copy is looked up by the server entity id.
            Entity seen = host.client.level.getEntity(other.getId());
            assertNotNull(seen);
            assertEquals(SuperDestroyer.seedOf(other), SuperDestroyer.seedOf((Player) seen));
        }
    }
}
