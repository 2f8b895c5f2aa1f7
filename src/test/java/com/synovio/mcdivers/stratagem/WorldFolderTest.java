/*
 * Runs two game hosts one after the other on the same temporary folder, each closed by its try
 * block before the next starts. The first renames the ship through the manual, throws a sentry and
 * a SEAF squad, waits for four troopers and keeps the squad's cooldown status. The second starts
 * with the same arguments and checks what came back from the folder. It then lets the restored
 * squad deal with a fresh zombie.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.HostPlay;
import com.synovio.mcdivers.destroyer.ShipName;
import com.synovio.mcdivers.entity.SeafTrooperEntity;
import com.synovio.mcdivers.entity.SentryEntity;
import com.synovio.mcdivers.item.StratagemTerminalItem;
import com.synovio.mcdivers.platform.PlayerData;
import com.synovio.mcdivers.registry.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** A second server on the same world folder goes on from the first: the player's kit, cooldowns and ship name, and the saved entities. */
class WorldFolderTest {
    @Test
    void aSecondStartKeepsTheKitCooldownNameAndTheSquadThatShootsAZombie(@TempDir Path gameDir) {
        // Declared outside both blocks so the first run's status can be compared after the
        // restart.
        StratagemData.Status cooldown;
        try (GameHost host = GameHost.start(gameDir, 90L, "Dev", "superbwarfare")) {
            host.tick(2);
            // The rename goes through the manual as a player would: open it, turn to the rename
            // spread, pick Custom, type into the edit box, confirm, then Escape to close.
            ManualTest.openManual(host);
            ManualTest.toRenameSpread(host);
            ManualTest.click(host, ManualTest.widgets(host, "Custom").get(0));
            ManualTest.click(host, ManualTest.widgets(host, "EditBox").get(0));
            ManualTest.type(host, "Lady Liberty");
            ManualTest.click(host, ManualTest.widgets(host, "Confirm").get(0));
            ManualTest.key(host, GLFW.GLFW_KEY_ESCAPE);
            // Selects hotbar slot 0, the slot that throwAndStick installs its chips into.
            HostPlay.tap(host, host.client.options.keyHotbarSlots[0]);

            // Sentry first, then squad: the install order the second run expects on the terminal.
            SentryTest.landed(host, StrikePlay.throwAndStick(host, Stratagem.SENTRY_MACHINE_GUN));
            StrikePlay.throwAndStick(host, Stratagem.SEAF_SQUAD);
            ServerLevel level = host.server.overworld();
            // Up to 700 ticks, stopping as soon as four troopers exist; the assert below fails if
            // fewer arrive.
            for (int i = 0; i < 700 && SeafSquadTest.all(level, SeafTrooperEntity.class).size() < 4; i++) host.tick();
            assertEquals(4, SeafSquadTest.all(level, SeafTrooperEntity.class).size());
            cooldown = PlayerData.stratagemData(host.player()).status(Stratagem.SEAF_SQUAD, level.getGameTime());
            assertEquals(StratagemData.State.COOLDOWN, cooldown.state());
        }

        try (GameHost host = GameHost.start(gameDir, 90L, "Dev", "superbwarfare")) {
            ServerLevel level = host.server.overworld();
            // Exactly two stacks means the kit was not handed out again on the second start; the
            // first one is expected to be the terminal.
            List<ItemStack> kit = host.player().getInventory().items.stream()
                    .filter(s -> s.is(ModItems.STRATAGEM_TERMINAL.get()) || s.is(ModItems.HELLDIVER_MANUAL.get())).toList();
            assertEquals(2, kit.size(), "the kit is not given again: " + kit);
            assertEquals(List.of(Stratagem.SENTRY_MACHINE_GUN, Stratagem.SEAF_SQUAD), StratagemTerminalItem.installed(kit.get(0)), "the first terminal");
            StratagemData data = PlayerData.stratagemData(host.player());
            // Status is recomputed from the current game time, so it matches only if both the
            // clock and the cooldown carried over.
            assertEquals(cooldown, data.status(Stratagem.SEAF_SQUAD, level.getGameTime()), "the clock and the cooldown go on");
            assertEquals(ShipName.custom("Lady Liberty"), data.destroyerName());
            // The sentry's type is one the game does not save (noSave): it is not back; the squad is.
            assertTrue(SeafSquadTest.all(level, SentryEntity.class).isEmpty());
            List<SeafTrooperEntity> squad = SeafSquadTest.all(level, SeafTrooperEntity.class);
            assertEquals(4, squad.size());
            assertTrue(squad.stream().allMatch(t -> host.player().getUUID().equals(t.ownerId())), "the owner's squad");

            // Fifteen blocks along x from the first trooper; the hit log is cleared after the
            // spawn, so only hits from here on count.
            Zombie zombie = Targets.zombie(level, squad.get(0).getX() + 15.0, squad.get(0).getZ());
            Targets.clear();
            for (int i = 0; i < 300 && zombie.isAlive(); i++) host.tick();
            assertFalse(zombie.isAlive(), "shot dead");
            // Every hit must come from a trooper, so nothing else killed it.
            assertTrue(Targets.hits(zombie).stream().allMatch(h -> h.source().getEntity() instanceof SeafTrooperEntity));
        }
    }
}
