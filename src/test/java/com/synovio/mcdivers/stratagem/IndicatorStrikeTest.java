/*
 * Drives Superb Warfare's artillery indicator through an in-process game host to check that an
 * armed stratagem fires at the block the indicator has marked. start sets up the hotbar, arm
 * scopes and types the code, and holdFire presses and then releases the attack key. The tests then
 * read the planted beacons, the player's stratagem data and the key of the last action-bar
 * message. The first test follows a successful strike to its end. The second runs each refusal in
 * turn on one kept arm and restores any config it changed before the next case.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.item.ArtilleryIndicatorItem;
import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.HostPlay;
import com.synovio.mcdivers.compat.SuperbWarfare;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.platform.PlayerData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Strikes called through Superb Warfare's artillery indicator: armed while scoping, fired by holding the fire key. */
class IndicatorStrikeTest {
    /**
     * The beacon is expected at the top centre of this block: x 0.5, y 65.0, z 40.5.
     */
    private static final BlockPos MARKED = new BlockPos(0, 64, 40);

    /** Superb Warfare loaded; the indicator in the main hand, the terminal with the chips further along the hotbar. */
    private static GameHost start(long seed, Stratagem... chips) {
        GameHost host = GameHost.start(null, seed, "Dev", SuperbWarfare.MOD_ID);
        Inventory inventory = host.player().getInventory();
        // install writes the terminal to slot 0, so it is moved to slot 5 afterwards; only then
        // can slot 0, the main hand, take the indicator.
        TerminalPlay.install(host.player(), 0, chips);
        inventory.setItem(5, inventory.getItem(0));
        inventory.setItem(0, new ItemStack(ModItems.ARTILLERY_INDICATOR.get()));
        // Two ticks pass before the first key press so the new items are in place.
        host.tick(2);
        return host;
    }

    /** Scopes with the indicator and types the stratagem's code. */
    private static void arm(GameHost host, Stratagem stratagem) {
        // Scoping must come before typing; the second test shows that the same code typed without
        // scoping arms nothing.
        TerminalPlay.holdUse(host);
        TerminalPlay.type(host, stratagem.code());
    }

    /** Holds the fire key (attack: the left mouse button) for a second, then lets go. */
    private static void holdFire(GameHost host) {
        // At 20 ticks a second, 22 ticks is a little over the one-second hold; the release and the
        // tick after it let the fire go through.
        HostPlay.press(host, host.client.options.keyAttack);
        host.tick(22);
        HostPlay.release(host, host.client.options.keyAttack);
        host.tick();
    }

    private static List<StratagemBeaconEntity> beacons(ServerLevel level) {
        // The box spans 600 by 600 blocks from height -64 to 320, which holds both the marked spot
        // at z 40.5 and the laser beacon planted at z -60.5.
        return level.getEntitiesOfClass(StratagemBeaconEntity.class, new AABB(-300, -64, -300, 300, 320, 300));
    }

    private static String lastActionBar(ServerPlayer player) {
        List<Component> messages = player.connection.actionBarMessages();
        // Gives the translation key of the newest action-bar message, or null when none was sent;
        // the cast expects every message to be translatable.
        return messages.isEmpty() ? null : ((TranslatableContents) messages.get(messages.size() - 1).getContents()).getKey();
    }

    @Test
    void aBlockMarked40BlocksAwayGetsAPlantedBeaconAndTheStrike() {
        try (GameHost host = start(30L, Stratagem.ORBITAL_PRECISION_STRIKE)) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            // The block marked with the indicator, as Superb Warfare keeps it on the stack.
            ArtilleryIndicatorItem.setTarget(player.getMainHandItem(), MARKED);
            arm(host, Stratagem.ORBITAL_PRECISION_STRIKE);
            // Typing the code while scoping only arms the strike; nothing fires yet.
            assertEquals(Stratagem.ORBITAL_PRECISION_STRIKE, PlayerData.stratagemData(player).armed());
            // The zombie stands one block east of where the beacon is expected, at the same z.
            Zombie zombie = Targets.zombie(level, 1.5, 40.5);
            holdFire(host);

            List<StratagemBeaconEntity> planted = beacons(level);
            assertEquals(1, planted.size());
            assertEquals(new Vec3(0.5, 65.0, 40.5), planted.get(0).position(), "on the ground at the marked spot");
            assertTrue(planted.get(0).isStuck());
            // Firing clears the arm and starts the stratagem's cooldown from the current game
            // time.
            assertNull(PlayerData.stratagemData(player).armed());
            assertFalse(PlayerData.stratagemData(player).status(Stratagem.ORBITAL_PRECISION_STRIKE, level.getGameTime()).ready(), "cooling down");

            // Allows up to 120 ticks (6 s) for the strike to land and stops early once the zombie
            // is dying.
            for (int i = 0; i < 120 && !zombie.isDeadOrDying(); i++) host.tick();
            assertTrue(zombie.isDeadOrDying(), "the strike landed there");
            // The strike also destroys the marked block itself.
            assertTrue(level.getBlockState(MARKED).isAir());
        }
    }

    @Test
    void refusalsKeepTheArmAndTheArrowsNeedTheIndicatorInUse() {
        try (GameHost host = start(31L, Stratagem.ORBITAL_PRECISION_STRIKE, Stratagem.EAGLE_500KG_BOMB)) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            StratagemData data = PlayerData.stratagemData(player);

            // Holding the indicator without scoping: the arrows arm nothing.
            TerminalPlay.type(host, Stratagem.EAGLE_500KG_BOMB.code());
            assertNull(data.armed());

            arm(host, Stratagem.EAGLE_500KG_BOMB);
            assertEquals(Stratagem.EAGLE_500KG_BOMB, data.armed());
            ItemStack indicator = player.getMainHandItem();
            // Each case holds the action-bar key it expects, the change that causes the refusal,
            // and the change that undoes it.
            record Refusal(String key, Runnable setUp, Runnable undo) {
            }
            // All cases share one arm and one indicator stack, in this order. The first runs with
            // no target marked, and each later case sets its own target.
            for (Refusal refusal : List.of(
                    new Refusal("message.mcdivers.indicator_no_target", () -> { }, () -> { }),
                    new Refusal("message.mcdivers.indicator_too_far", () -> {
                        ArtilleryIndicatorItem.setTarget(indicator, MARKED);
                        // A 16-block range is shorter than the mark 40 blocks away, so the
                        // indicator is too far; undo puts the range back to 256.
                        Config.INDICATOR_RANGE.set(16.0);
                    }, () -> Config.INDICATOR_RANGE.set(256.0)),
                    new Refusal("message.mcdivers.indicator_unloaded", () -> ArtilleryIndicatorItem.setTarget(indicator, new BlockPos(0, 64, 240)),
                            () -> { }),
                    new Refusal("message.mcdivers.destroyer_busy", () -> {
                        ArtilleryIndicatorItem.setTarget(indicator, MARKED);
                        // With the cap at one, the laser beacon planted elsewhere takes the only
                        // slot, so the destroyer is busy.
                        Config.MAX_ACTIVE_STRIKES.set(1);
                        StrikePlay.plant(level, Stratagem.ORBITAL_LASER, new Vec3(0.5, 65.0, -60.5), player);
                    }, () -> Config.MAX_ACTIVE_STRIKES.set(24)))) {
                refusal.setUp().run();
                try {
                    // The count is taken after setUp, so a beacon planted by the setup itself is
                    // not counted as one the fire added.
                    int before = beacons(level).size();
                    holdFire(host);
                    assertEquals(refusal.key(), lastActionBar(player));
                    assertEquals(Stratagem.EAGLE_500KG_BOMB, data.armed(), "the arm is kept");
                    assertEquals(before, beacons(level).size());
                } finally {
                    // Running undo in finally resets the shared config even when an assertion
                    // fails.
                    refusal.undo().run();
                }
            }
        }
    }
}
