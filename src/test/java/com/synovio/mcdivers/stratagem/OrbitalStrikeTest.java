/*
 * Checks orbital strikes from the Super Destroyer on an in-process host: the precision strike's
 * single shell, the two barrages' shell counts, spacing and spread, and what reaches the client.
 * shells keeps ticking until the beacon and every shell seen are removed, and records when each
 * shell first appeared; the barrage test reads the gaps between those times. Packets are counted
 * from InProcessNetwork's sent list, which is cleared before each strike being measured. Config
 * values that a test changes are restored in finally.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.destroyer.SuperDestroyer;
import com.synovio.mcdivers.entity.OrdnanceEntity;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.InProcessNetwork;

import org.junit.jupiter.api.Test;

/** Orbital strikes: the precision strike's shell from the ship, the barrages, the blast and what the client sees of it. */
class OrbitalStrikeTest {
    /** Ticks until every shell the strike fires has gone off; returns each shell with the game time it was first seen. */
    static Map<OrdnanceEntity, Long> shells(GameHost host, StratagemBeaconEntity beacon) {
        // Insertion order keeps the shells in the order they appeared, so consecutive times give
        // the gaps between shots.
        Map<OrdnanceEntity, Long> seen = new LinkedHashMap<>();
        ServerLevel level = host.server.overworld();
        // Stops after 600 ticks (30 s) at most, or once the beacon and every shell seen are
        // removed. With no shell seen, allMatch over the empty set is true, so a removed beacon
        // alone ends the loop.
        for (int i = 0; i < 600 && !(beacon.isRemoved() && seen.keySet().stream().allMatch(OrdnanceEntity::isRemoved)); i++) {
            host.tick();
            // putIfAbsent keeps the first tick each shell was seen, not the latest.
            for (OrdnanceEntity shell : ordnance(level, beacon)) seen.putIfAbsent(shell, level.getGameTime());
        }
        return seen;
    }

    private static List<OrdnanceEntity> ordnance(ServerLevel level, StratagemBeaconEntity beacon) {
        // A 200-block margin around the beacon's box, so that shells still high on their way in
        // are found.
        return level.getEntitiesOfClass(OrdnanceEntity.class, beacon.getBoundingBox().inflate(200.0));
    }

    private static long count(ServerPlayer player, String id) {
        // Counts the packets with that path sent to this player since the last clearSent.
        return InProcessNetwork.sent().stream().filter(s -> s.to() == player && s.id().getPath().equals(id)).count();
    }

    @Test
    void aPrecisionStrikeOnTheThrownBeaconKillsTheZombieAndLeavesACrater() {
        try (GameHost host = GameHost.start(null, 10L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            StratagemBeaconEntity beacon = StrikePlay.throwAndStick(host, Stratagem.ORBITAL_PRECISION_STRIKE);
            Vec3 target = beacon.position();
            assertTrue(target.distanceTo(player.position()) > 20.0, "thrown well away: " + target);
            // The zombie stands 1.5 blocks east of the beacon.
            Zombie zombie = Targets.zombie(level, target.x + 1.5, target.z);

            // Waits up to 120 ticks for the shell; get(0) fails the test if none has come by then.
            for (int i = 0; i < 120 && ordnance(level, beacon).isEmpty(); i++) host.tick();
            OrdnanceEntity shell = ordnance(level, beacon).get(0);
            assertEquals(OrdnanceEntity.Kind.ORBITAL_SHELL, shell.kind());
            // It comes straight down from the caller's ship at 4 blocks a tick.
            Vec3 fromShip = SuperDestroyer.strikeDirection(level, player);
            // The velocity plus 4 times the strike direction is near zero, so the shell moves at 4
            // blocks a tick away from the ship, toward the target.
            assertTrue(shell.getDeltaMovement().add(fromShip.scale(4.0)).length() < 1.0E-3, "velocity " + shell.getDeltaMovement());
            Vec3 offset = shell.position().subtract(target);
            // The shell starts more than 20 blocks out from the target, along that same direction.
            assertTrue(offset.normalize().dot(fromShip) > 0.999 && offset.length() > 20.0, "launched from the ship: " + offset);
            assertTrue(TerminalPlay.serverSounds(host).contains("mcdivers:orbital.incoming"));

            for (int i = 0; i < 40 && !shell.isRemoved(); i++) host.tick();
            assertTrue(zombie.isDeadOrDying(), "health " + zombie.getHealth());
            assertEquals(player, zombie.getLastHurtByMob(), "the kill is the caller's");
            // Both the block under the beacon and the block east of it are now air.
            BlockPos ground = BlockPos.containing(target).below();
            assertTrue(level.getBlockState(ground).isAir() && level.getBlockState(ground.east()).isAir(), "a crater");
            assertTrue(player.isAlive());
            // Waits 70 more ticks for the beacon to finish.
            host.tick(70);
            assertTrue(beacon.isRemoved(), "the beacon finishes after the strike");
        }
    }

    @Test
    void terrainDamageOffKeepsTheBlocksAndTheMultiplierScalesTheBlast() {
        try (GameHost host = GameHost.start(null, 11L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            // Config is shared between tests, so both switches are reset in finally.
            Config.TERRAIN_DAMAGE.set(false);
            Config.EXPLOSION_POWER_MULTIPLIER.set(0.5);
            try {
                Vec3 target = new Vec3(0.5, 65.0, 40.5);
                Zombie near = Targets.zombie(level, target.x + 2.0, target.z);
                // Power 3 reaches 6 blocks; at full power (12 blocks) this one would die.
                Zombie beyond = Targets.zombie(level, target.x, target.z + 8.0);
                shells(host, StrikePlay.plant(level, Stratagem.ORBITAL_PRECISION_STRIKE, target, player));
                assertTrue(near.isDeadOrDying());
                // Full health shows the halved blast never reached 8 blocks.
                assertEquals(beyond.getMaxHealth(), beyond.getHealth());
                // With terrain damage off, the block under the target stays solid.
                assertFalse(level.getBlockState(BlockPos.containing(target).below()).isAir(), "no crater");
            } finally {
                Config.TERRAIN_DAMAGE.set(true);
                Config.EXPLOSION_POWER_MULTIPLIER.set(1.0);
            }
        }
    }

    @Test
    void barragesDropTheirShellsAtTheirPaceInsideTheirRadius() {
        try (GameHost host = GameHost.start(null, 12L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            // Creative mode keeps the blasts from killing the player.
            player.setGameMode(GameType.CREATIVE);
            // Two seconds is 40 ticks. The 120mm fires at 0, 12, 24 and 36, which makes 4 shells;
            // the 380mm fires at 0, 16 and 32, which makes 3.
            Config.BARRAGE_SECONDS.set(2);
            try {
                // Each case gives the barrage, its shell kind, the expected shell count, the ticks
                // between shells and the spread radius.
                record Case(Stratagem stratagem, OrdnanceEntity.Kind kind, int shells, int interval, double radius) {
                }
                for (Case c : List.of(new Case(Stratagem.ORBITAL_120MM_BARRAGE, OrdnanceEntity.Kind.BARRAGE_SHELL, 4, 12, 9.0),
                        new Case(Stratagem.ORBITAL_380MM_BARRAGE, OrdnanceEntity.Kind.HEAVY_SHELL, 3, 16, 50.0))) {
                    Vec3 target = new Vec3(0.5, 65.0, 0.5);
                    Map<OrdnanceEntity, Long> shells = shells(host, StrikePlay.plant(level, c.stratagem(), target, player));
                    assertEquals(c.shells(), shells.size(), c.stratagem().id());
                    List<Long> times = new ArrayList<>(shells.values());
                    // The gaps are measured between first-seen game times, in ticks.
                    for (int i = 1; i < times.size(); i++) assertEquals(c.interval(), times.get(i) - times.get(i - 1), c.stratagem().id());
                    for (OrdnanceEntity shell : shells.keySet()) {
                        assertEquals(c.kind(), shell.kind());
                        // Where it went off: inside the disc (the shells come in slanted from the ship).
                        Vec3 at = shell.position();
                        // Only horizontal distance is checked, with one block of slack on the
                        // radius.
                        assertTrue(Math.hypot(at.x - target.x, at.z - target.z) <= c.radius() + 1.0, c.stratagem().id() + " at " + at);
                    }
                }
            } finally {
                Config.BARRAGE_SECONDS.set(30);
            }
        }
    }

    @Test
    void theClientGetsTheBlastAndTheDustWithItsKnockback() {
        try (GameHost host = GameHost.start(null, 13L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            // Creative: the blast cannot kill the player, but still pushes it.
            player.setGameMode(GameType.CREATIVE);
            Config.SUPERB_WARFARE_EXPLOSIONS.set(false);
            Config.TERRAIN_DAMAGE.set(false);
            try {
                // Clears the packet record so the counts below cover only this strike.
                InProcessNetwork.clearSent();
                // The client player's position before the blast, kept for the knockback check.
                Vec3 start = host.client.player.position();
                // The strike is planted six blocks east of the origin.
                StratagemBeaconEntity beacon = StrikePlay.plant(level, Stratagem.ORBITAL_PRECISION_STRIKE, new Vec3(6.5, 65.0, 0.5), player);
                OrdnanceEntity inFlight = null;
                for (int i = 0; i < 120 && inFlight == null; i++) {
                    host.tick();
                    // Scans the entities the client renders until it finds a copy of a shell.
                    for (Entity entity : host.client.level.entitiesForRendering()) {
                        if (entity instanceof OrdnanceEntity shell) inFlight = shell;
                    }
                }
                assertNotNull(inFlight, "the client has its copy of the shell");
                host.tick(3);
                // Looking at it, the frame draws the shell's model.
                Vec3 look = inFlight.position().subtract(host.client.player.getEyePosition());
                // Yaw from atan2(-x, z) and pitch from -atan2(y, horizontal) aim the eye at the
                // shell. Both the old and the current rotations are set, so a frame at partial
                // tick 0 uses them.
                host.client.player.yRotO = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
                host.client.player.xRotO = (float) -Math.toDegrees(Math.atan2(look.y, look.horizontalDistance()));
                host.client.player.setYRot(host.client.player.yRotO);
                host.client.player.setXRot(host.client.player.xRotO);
                host.client.renderFrame(0.0F);
                assertTrue(host.client.renderBuffers().bufferSource().draws().stream()
                        .anyMatch(d -> d.renderType().toString().contains("textures/entity/ordnance.png") && !d.vertices().isEmpty()));

                // Runs the strike through to its end.
                shells(host, beacon);
                assertEquals(1, count(player, "stratagem_explosion"));
                assertEquals(0, count(player, "dust_cloud"), "the precision shell raises no dust");
                // Nothing but the blast moves the client's player: its client applied the knockback the packet carried.
                assertTrue(host.client.player.getX() < start.x - 0.1, "pushed away from the blast: " + host.client.player.position());
                assertTrue(TerminalPlay.clientSounds(host).contains("minecraft:entity.generic.explode"));

                // A one-second barrage is 20 ticks, with shells at 0 and 12, so two blasts and two
                // dust clouds.
                Config.BARRAGE_SECONDS.set(1);
                InProcessNetwork.clearSent();
                // Clears the client's particles so the count below covers only the barrage.
                host.client.particleEngine.clearParticles();
                shells(host, StrikePlay.plant(level, Stratagem.ORBITAL_120MM_BARRAGE, new Vec3(0.5, 65.0, 20.5), player));
                assertEquals(2, count(player, "stratagem_explosion"));
                assertEquals(2, count(player, "dust_cloud"));
                // Two dust clouds of ejecta, spray, ring, mist and haze.
                assertTrue(host.client.particleEngine.getParticles().size() > 50, host.client.particleEngine.countParticles());
            } finally {
                Config.TERRAIN_DAMAGE.set(true);
                Config.SUPERB_WARFARE_EXPLOSIONS.set(true);
                Config.BARRAGE_SECONDS.set(30);
            }
        }
    }
}
