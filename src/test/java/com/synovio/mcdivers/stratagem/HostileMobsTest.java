/*
 * Checks how mobs and the machine gun sentry treat each other. Each test throws a sentry through
 * the player's terminal, waits for it to turn active, then spawns a mob 10 or 12 blocks from it
 * along z. The tests then tick while changing the target lists, the sentry's damage, or the mob's
 * behaviour. Checks read the sentry's synced target and the mob's health and target, and config
 * lists changed mid-test act on the following ticks.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.entity.SentryEntity;

import java.util.List;

import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** Hostile mobs against the sentry a player called in, and who the sentry counts as hostile. */
class HostileMobsTest {
    /** Throws a machine gun sentry ahead of the player and ticks until it stands ready. */
    private static SentryEntity callSentry(GameHost host) {
        host.player().setXRot(-30.0F);
        TerminalPlay.install(host.player(), 0, Stratagem.SENTRY_MACHINE_GUN);
        TerminalPlay.throwStratagem(host, Stratagem.SENTRY_MACHINE_GUN);
        ServerLevel level = host.server.overworld();
        // Allows up to 300 ticks, returning the first sentry within 64 blocks of the player once
        // it reaches STATE_ACTIVE.
        for (int i = 0; i < 300; i++) {
            host.tick();
            List<SentryEntity> sentries = level.getEntitiesOfClass(SentryEntity.class, host.player().getBoundingBox().inflate(64));
            if (!sentries.isEmpty() && sentries.get(0).state() == SentryEntity.STATE_ACTIVE) return sentries.get(0);
        }
        throw new AssertionError("no sentry deployed");
    }

    /** A mob joins the level as the game spawns it, at the sentry's feet plus the offset (the sentry faces +z). */
    private static <T extends Mob> T spawnNear(EntityType<T> type, GameHost host, SentryEntity sentry, int dz) {
        // Offsets only along z from the sentry's block, so a positive dz puts the mob in front of
        // it and a negative dz behind it.
        return type.spawn(host.server.overworld(), sentry.blockPosition().offset(0, 0, dz));
    }

    @Test
    void zombieJoiningNearASentryGoesForIt() {
        try (GameHost host = GameHost.start(null, 21L, "Dev")) {
            host.player().setGameMode(GameType.CREATIVE);
            // The sentry holds its fire on zombies here, so the zombie lives to reach it.
            Config.TARGET_NEVER.set(List.of("minecraft:zombie"));
            SentryEntity sentry = callSentry(host);
            Zombie zombie = spawnNear(EntityType.ZOMBIE, host, sentry, -12);
            // Ticks until the sentry first loses health or 300 ticks pass.
            for (int i = 0; i < 300 && sentry.getHealth() == sentry.getMaxHealth(); i++) host.tick();
            assertSame(sentry, zombie.getTarget());
            assertTrue(sentry.getHealth() < sentry.getMaxHealth(), "the zombie walked up and hit the sentry");
        }
    }

    @Test
    void neverTargetSparesAZombieEvenWhenAlsoAlwaysTargeted() {
        try (GameHost host = GameHost.start(null, 21L, "Dev")) {
            host.player().setGameMode(GameType.CREATIVE);
            Config.TARGET_NEVER.set(List.of("minecraft:zombie"));
            // Zombie is on both lists; the never list wins, so after 40 ticks it is unhurt and the
            // sentry has no target.
            Config.TARGET_ALWAYS.set(List.of("minecraft:zombie"));
            SentryEntity sentry = callSentry(host);
            Zombie zombie = spawnNear(EntityType.ZOMBIE, host, sentry, 12);
            host.tick(40);
            assertEquals(zombie.getMaxHealth(), zombie.getHealth());
            assertNull(sentry.syncedTarget());
            // A new list takes effect at once: the zombie is a monster again.
            Config.TARGET_NEVER.set(List.of());
            host.tick(40);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        }
    }

    @Test
    void alwaysTargetWithATagMakesANeutralMobATarget() {
        try (GameHost host = GameHost.start(null, 21L, "Dev")) {
            SentryEntity sentry = callSentry(host);
            IronGolem golem = spawnNear(EntityType.IRON_GOLEM, host, sentry, 12);
            host.tick(40);
            assertEquals(golem.getMaxHealth(), golem.getHealth());
            // The entry is a tag reference with a leading space, and the test expects it to match
            // the tag all the same.
            Config.TARGET_ALWAYS.set(List.of(" #testpack:golems"));
            host.tick(40);
            assertTrue(golem.getHealth() < golem.getMaxHealth(), "shot by the sentry");
        }
    }

    @Test
    void neutralMobThatHurtsAPlayerIsATargetForThirtySeconds() {
        try (GameHost host = GameHost.start(null, 21L, "Dev")) {
            // Rounds that barely scratch, so the golem lives through the 30 s under fire.
            Config.SENTRY_DAMAGE.set(0.1);
            SentryEntity sentry = callSentry(host);
            IronGolem golem = spawnNear(EntityType.IRON_GOLEM, host, sentry, 10);
            host.tick(20);
            assertNull(sentry.syncedTarget());

            float playerHealth = host.player().getHealth();
            // The golem hits the player directly, which starts the 30-second hostility measured
            // from hitAt.
            assertTrue(golem.doHurtTarget(host.player()));
            assertTrue(host.player().getHealth() < playerHealth);
            long hitAt = host.server.overworld().getGameTime();
            host.tick(40);
            assertSame(golem, sentry.syncedTarget());
            assertTrue(golem.getHealth() < golem.getMaxHealth());
            // Ticks up to hitAt + 595, 5 ticks short of 600, which is 30 s at 20 ticks a second.
            host.tick((int) (hitAt + 595 - host.server.overworld().getGameTime()));
            assertSame(golem, sentry.syncedTarget(), "still hostile just before 30 s");
            // 15 more ticks reach hitAt + 610, past the 600-tick window, so the sentry drops the
            // golem.
            host.tick(15);
            assertNull(sentry.syncedTarget());
            float after = golem.getHealth();
            // Unchanged health over 20 more ticks shows the sentry really stopped firing at the
            // golem.
            host.tick(20);
            assertEquals(after, golem.getHealth(), "no longer shot at");
        }
    }
}
