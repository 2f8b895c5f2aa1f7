/*
 * Exercises machine gun and gatling sentries in a simulated host: the hellpod landing and crush,
 * hits with their damage type and amount, ammunition, packing up, the per-owner cap, the light
 * block, friendly fire and gatling spin-up. The helpers build the scenes: tough lets a zombie
 * absorb many rounds, landed polls for the sentry under a beacon, callIn plants a beacon directly
 * without a throw and waits for it to land, deploy spawns a sentry with no hellpod at z -20.5, and
 * ammo reads the private count by reflection. Config values outlive a host, so every test that
 * changes them restores them in a finally block.
 */
package com.synovio.mcdivers.stratagem;

import static com.synovio.mcdivers.stratagem.Targets.hits;
import static com.synovio.mcdivers.stratagem.Targets.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.client.particle.GunEffects;
import com.synovio.mcdivers.entity.SentryEntity;
import com.synovio.mcdivers.entity.SentryType;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.registry.ModBlocks;
import com.synovio.mcdivers.registry.ModDamageTypes;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Machine gun and gatling sentries: the hellpod drop, the turret's fire, its ammunition, cap, light and spin-up. */
class SentryTest {
    /** A zombie that outlives many rounds. */
    static Zombie tough(Zombie zombie) {
        // The base max health is raised first because setHealth clamps to the current maximum, so
        // the order of these two calls matters.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        zombie.setHealth(1000.0F);
        return zombie;
    }

    /** Ticks until the beacon's hellpod has landed its sentry. */
    static SentryEntity landed(GameHost host, StratagemBeaconEntity beacon) {
        // This polls for up to 200 ticks and returns the first sentry found within 2 blocks of the
        // beacon's box. Otherwise it fails with an AssertionError.
        for (int i = 0; i < 200; i++) {
            host.tick();
            List<SentryEntity> found = host.server.overworld().getEntitiesOfClass(SentryEntity.class, beacon.getBoundingBox().inflate(2.0));
            if (!found.isEmpty()) return found.get(0);
        }
        throw new AssertionError("no sentry landed");
    }

    static SentryEntity callIn(GameHost host, Stratagem stratagem, Vec3 at) {
        ServerLevel level = host.server.overworld();
        // The beacon is planted at the target point with the player as thrower and the player's
        // position as the throw origin, which skips the throw and sticking phase.
        StratagemBeaconEntity beacon = StratagemBeaconEntity.planted(level, stratagem, at, host.player().position(), host.player());
        level.addFreshEntity(beacon);
        return landed(host, beacon);
    }

    static SentryEntity deploy(ServerLevel level, SentryType type, double x, ServerPlayer owner) {
        SentryEntity sentry = SentryEntity.deploy(level, type, new Vec3(x, 65.0, -20.5), owner, 0.0F);
        level.addFreshEntity(sentry);
        return sentry;
    }

    static int ammo(SentryEntity sentry) throws ReflectiveOperationException {
        // The count lives in a private field named "ammo". If that field is renamed, these tests
        // fail with a NoSuchFieldException.
        var field = SentryEntity.class.getDeclaredField("ammo");
        field.setAccessible(true);
        return field.getInt(sentry);
    }

    @Test
    void aThrownMachineGunSentryKillsAZombieTwentyBlocksAwayAndSpendsItsAmmunition() throws Exception {
        try (GameHost host = GameHost.start(null, 20L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            TerminalPlay.install(player, 0, Stratagem.SENTRY_MACHINE_GUN);
            // The client player looks 45 degrees upward before the throw, and one tick passes so
            // the server sees that pitch.
            host.client.player.setXRot(-45.0F);
            host.tick();
            TerminalPlay.throwStratagem(host, Stratagem.SENTRY_MACHINE_GUN);
            StratagemBeaconEntity beacon = level.getEntitiesOfClass(StratagemBeaconEntity.class, player.getBoundingBox().inflate(64.0)).get(0);
            // Up to 100 ticks are allowed for the beacon to stick.
            for (int i = 0; i < 100 && !beacon.isStuck(); i++) host.tick();
            // The zombie is placed 20 blocks along +x from the beacon before the sentry lands, so
            // the sentry faces a target as soon as it stands.
            Zombie zombie = zombie(level, beacon.getX() + 20.0, beacon.getZ());
            Targets.clear();
            SentryEntity sentry = landed(host, beacon);
            assertEquals(SentryType.MACHINE_GUN, sentry.sentryType());
            // The yaw must match the thrower's recorded yaw exactly.
            assertEquals(beacon.throwerYaw(), sentry.getYRot(), "faces the thrower's heading");
            assertEquals(Config.SENTRY_HEALTH.get(), sentry.getMaxHealth(), 1.0E-6);
            assertEquals(Config.SENTRY_AMMO.get(), ammo(sentry));
            assertTrue(TerminalPlay.serverSounds(host).contains("mcdivers:sentry.deploy"));

            for (int i = 0; i < 100 && zombie.isAlive(); i++) host.tick();
            assertFalse(zombie.isAlive(), "shot dead from 20 blocks");
            // The last attacker recorded on the zombie is the owning player, so the kill is
            // credited to the player and not to the sentry.
            assertEquals(player, zombie.getLastHurtByMob(), "the kill is the owner's");
            List<Targets.Hit> hits = hits(zombie);
            // Every hit must be of the sentry gun damage type and exactly 12 damage.
            assertTrue(hits.stream().allMatch(h -> h.source().is(ModDamageTypes.SENTRY_GUN) && h.amount() == 12.0F), "rounds " + hits);
            // More rounds may be spent than land, so only a lower bound is checked: spent rounds
            // must be at least the number of hits.
            assertTrue(Config.SENTRY_AMMO.get() - ammo(sentry) >= hits.size(), "each round spends ammunition");
            assertTrue(TerminalPlay.clientSounds(host).contains("mcdivers:sentry.fire"), "the client hears it fire");
        }
    }

    @Test
    void theHellpodCrushesWhatIsUnderItAndTheSentryLightGoesWithTheSentry() {
        try (GameHost host = GameHost.start(null, 21L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            // The drop point is x 0.5. The zombie at x 1.5 is 1 block off and expected under the
            // pod, while the one at x 3.0 is 2.5 blocks off and expected outside it.
            Zombie under = zombie(level, 1.5, 12.5);
            Zombie aside = zombie(level, 3.0, 12.5);
            Targets.clear();
            SentryEntity sentry = callIn(host, Stratagem.SENTRY_MACHINE_GUN, new Vec3(0.5, 65.0, 12.5));
            Targets.Hit crush = hits(under).get(0);
            // The first hit on the zombie under the pod must be 240 hellpod damage credited to the
            // calling player.
            assertTrue(crush.source().is(ModDamageTypes.HELLPOD) && crush.amount() == 240.0F && crush.source().getEntity() == player);
            assertTrue(under.isDeadOrDying());
            assertTrue(hits(aside).isEmpty(), "outside the pod's box");

            // The light is expected in the block at the sentry's feet.
            BlockPos feet = sentry.blockPosition();
            assertTrue(level.getBlockState(feet).is(ModBlocks.SENTRY_LIGHT.get()), "lit while it stands");
            // 1000 generic damage destroys the sentry, and one tick lets its removal and the
            // light's removal take effect.
            sentry.hurt(level.damageSources().generic(), 1000.0F);
            host.tick();
            assertTrue(sentry.isRemoved());
            assertTrue(level.getBlockState(feet).isAir(), "the light goes with it");
            // The block below the feet must still be solid, which shows the sentry's destruction
            // breaks no terrain.
            assertFalse(level.getBlockState(feet.below()).isAir(), "its blast breaks no blocks");
        }
    }

    @Test
    void itPacksUpWhenOutOfAmmunitionAndTheCapPacksTheOwnersOldest() throws Exception {
        try (GameHost host = GameHost.start(null, 22L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            // Three rounds make the sentry run dry within a few shots. A cap of 2 lets the cap
            // check below use only three sentries.
            Config.SENTRY_AMMO.set(3);
            Config.MAX_SENTRIES_PER_PLAYER.set(2);
            try {
                // A 1000-health zombie 20 blocks away along x cannot die from three 12-damage
                // rounds (36 in total), so the sentry fires until it is empty.
                tough(zombie(level, 20.5, 30.5));
                SentryEntity sentry = callIn(host, Stratagem.SENTRY_MACHINE_GUN, new Vec3(0.5, 65.0, 30.5));
                BlockPos light = sentry.blockPosition();
                // Up to 100 ticks are allowed to reach the packing state.
                for (int i = 0; i < 100 && sentry.state() != SentryEntity.STATE_PACKING; i++) host.tick();
                assertEquals(SentryEntity.STATE_PACKING, sentry.state(), "packs up at zero ammunition");
                assertEquals(0, ammo(sentry));
                // PACK_TICKS + 1 ticks after packing begins, both the sentry and its light are
                // gone.
                host.tick(SentryEntity.PACK_TICKS + 1);
                assertTrue(sentry.isRemoved() && level.getBlockState(light).isAir());
                // This reads GunEffects' private static map POD_SURFACES by reflection. Its keys
                // are cast to Entity, and none of them may be a removed sentry.
                var surfaces = GunEffects.class.getDeclaredField("POD_SURFACES");
                surfaces.setAccessible(true);
                assertTrue(((Map<?, ?>) surfaces.get(null)).keySet().stream().noneMatch(s -> ((Entity) s).isRemoved()),
                        "the client keeps no casing surface of a removed sentry");

                // Two of the owner's machine guns stand; a third packs the oldest; other types and owners don't count.
                SentryEntity first = deploy(level, SentryType.MACHINE_GUN, -10.5, player);
                SentryEntity second = deploy(level, SentryType.MACHINE_GUN, -6.5, player);
                // A gatling sentry of the same owner and a machine gun sentry with no owner are
                // both placed, and neither counts toward the owner's machine gun cap.
                deploy(level, SentryType.GATLING, -2.5, player);
                deploy(level, SentryType.MACHINE_GUN, 2.5, null);
                // With two owned machine guns standing, the cap of 2 is met but not exceeded.
                assertEquals(SentryEntity.STATE_DEPLOYING, first.state());
                SentryEntity third = deploy(level, SentryType.MACHINE_GUN, 6.5, player);
                // The third owned machine gun pushes the count past the cap, so only the oldest
                // (first) one starts packing.
                assertEquals(SentryEntity.STATE_PACKING, first.state());
                assertTrue(second.state() == SentryEntity.STATE_DEPLOYING && third.state() == SentryEntity.STATE_DEPLOYING);
            } finally {
                // These are the values the other tests rely on.
                Config.SENTRY_AMMO.set(500);
                Config.MAX_SENTRIES_PER_PLAYER.set(4);
            }
        }
    }

    @Test
    void playersInTheLineOfFireAreHitOnlyWithFriendlyFire() {
        try (GameHost host = GameHost.start(null, 23L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            // The player stands at z 25.5, 6 blocks from the sentry at z 19.5 and 6 blocks from
            // the zombie at z 31.5, all on x 0.5, so the player blocks the line of fire.
            host.client.player.moveTo(0.5, 65.0, 25.5, 0.0F, 0.0F);
            Zombie zombie = tough(zombie(level, 0.5, 31.5));
            try {
                // The same scene runs twice, first with friendly fire on and then with it off.
                for (boolean friendlyFire : new boolean[] {true, false}) {
                    Config.SENTRY_FRIENDLY_FIRE.set(friendlyFire);
                    Targets.clear();
                    // The sentry is ownerless and is spawned at the default spot, then moved so it
                    // faces the player and the zombie along +z.
                    SentryEntity sentry = deploy(level, SentryType.MACHINE_GUN, 0.5, null);
                    sentry.moveTo(0.5, 65.0, 19.5, 0.0F, 0.0F);
                    // The wait ends at the first hit on either the player or the zombie, so only
                    // the first shot decides the outcome.
                    for (int i = 0; i < 100 && hits(player).isEmpty() && hits(zombie).isEmpty(); i++) host.tick();
                    assertEquals(friendlyFire, !hits(player).isEmpty(), "player hit, friendly fire " + friendlyFire);
                    assertEquals(!friendlyFire, !hits(zombie).isEmpty(), "the rounds pass on to the zombie");
                    // The sentry is removed and the player healed so the second pass starts from
                    // the same state.
                    sentry.discard();
                    player.setHealth(player.getMaxHealth());
                }
            } finally {
                Config.SENTRY_FRIENDLY_FIRE.set(true);
            }
        }
    }

    @Test
    void theGatlingFiresOnlyAfterSpinningUp() {
        try (GameHost host = GameHost.start(null, 24L, "Dev")) {
            // The zombie is 20 blocks straight ahead (+z) of the gatling at z 20.5.
            Zombie zombie = tough(zombie(host.server.overworld(), 0.5, 40.5));
            SentryEntity gatling = callIn(host, Stratagem.SENTRY_GATLING, new Vec3(0.5, 65.0, 20.5));
            Targets.clear();
            // A value of -1 means the state has not been seen yet. Otherwise the value is the loop
            // index at which it was first seen.
            int spinning = -1;
            int firing = -1;
            for (int i = 0; i < 80 && firing < 0; i++) {
                // This is checked before each tick, so any hit before the gun reports firing fails
                // the test.
                assertTrue(hits(zombie).isEmpty(), "no round before full spin");
                host.tick();
                if (spinning < 0 && gatling.isSpinning()) spinning = i;
                if (gatling.isFiring()) firing = i;
            }
            // Firing must start at least spinUpTicks − 1 loop steps after spinning began. For
            // instance, if spinUpTicks were 10 and spinning was first seen at index 4, firing at
            // index 13 or later passes.
            assertTrue(spinning >= 0 && firing - spinning >= SentryType.GATLING.spinUpTicks() - 1, "spun " + spinning + ", fired " + firing);
            // Three more ticks let the first round register on the zombie.
            host.tick(3);
            Targets.Hit hit = hits(zombie).get(0);
            // A gatling hit must be of the gatling sentry damage type and exactly 9 damage.
            assertTrue(hit.source().is(ModDamageTypes.GATLING_SENTRY) && hit.amount() == 9.0F, "hit " + hit);
            List<String> heard = TerminalPlay.clientSounds(host);
            assertTrue(heard.contains("mcdivers:sentry.gatling_spin") && heard.contains("mcdivers:sentry.gatling_fire"), "loops " + heard);

            // The held target steps a quarter turn aside: the spun-up gun turns 9 degrees a tick and
            // fires again only once its aim is within the traverse cone.
            zombie.teleportTo(20.5, 65.0, 20.5);
            int turned = -1;
            // The loop index starts at 0, so turned ≥ 5 means at least six ticks passed. At the
            // stated rate that is 54 degrees of turning before the next shot.
            for (int i = 0; i < 20 && turned < 0; i++) {
                host.tick();
                if (gatling.isFiring()) turned = i;
            }
            assertTrue(turned >= 5, "fired again after " + turned + " ticks");
        }
    }
}
