/*
 * Drives the throw path through TerminalPlay helpers and GameHost ticks and render frames. The
 * first test follows the thrown beacon from flight through bounce and sticking to call-in, then
 * checks the client's label and red column, the ordnance and the beacon's removal. The second test
 * caps active strikes at 1, so a second throw is refused, the arm is spent and no cooldown starts.
 * The third test checks that a beacon hitting a mob sticks to it and keeps its offset when the mob
 * moves. beacons finds beacon entities within 100 blocks of the player, and soundTime gives the
 * tick a sound was first played.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.entity.OrdnanceEntity;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.platform.PlayerData;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Throwing the armed stratagem: the beacon's flight, landing, timeline, beam and label. */
class BeaconTest {
    private static List<StratagemBeaconEntity> beacons(GameHost host) {
        return host.server.overworld().getEntitiesOfClass(StratagemBeaconEntity.class, host.player().getBoundingBox().inflate(100));
    }

    private static long soundTime(ServerLevel level, String id) {
        // Returns -1 when the sound was never played.
        return level.playedSounds().stream().filter(s -> s.sound().value().getLocation().toString().equals(id))
                .mapToLong(ServerLevel.PlayedSound::gameTime).findFirst().orElse(-1);
    }

    @Test
    void thrownBeaconLandsAheadSticksAndIsLabelled() {
        try (GameHost host = GameHost.start(null, 9L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            Vec3 from = player.position();
            TerminalPlay.install(player, 0, Stratagem.ORBITAL_PRECISION_STRIKE);
            TerminalPlay.throwStratagem(host, Stratagem.ORBITAL_PRECISION_STRIKE);
            assertEquals(1, beacons(host).size());
            StratagemBeaconEntity beacon = beacons(host).get(0);
            long now = level.getGameTime();
            StratagemData data = PlayerData.stratagemData(player);
            // The throw consumes the arm and starts the cooldown at once.
            assertNull(data.armed());
            assertEquals(StratagemData.State.COOLDOWN, data.status(Stratagem.ORBITAL_PRECISION_STRIKE, now).state());
            assertTrue(soundTime(level, "mcdivers:terminal.ready") >= 0);

            // Waits up to 100 ticks, about 5 seconds, for the beacon to stick.
            for (int i = 0; i < 100 && !beacon.isStuck(); i++) host.tick();
            assertTrue(beacon.isStuck());
            long landed = soundTime(level, "mcdivers:beacon.land");
            assertTrue(soundTime(level, "mcdivers:beacon.bounce") < landed, "bounces on the floor, then sticks");
            assertTrue(landed - now < 60, "sticks within a few seconds");
            Vec3 ahead = beacon.position().subtract(from);
            // Thrown facing +z: more than 6 blocks ahead, within 3 blocks sideways and within half
            // a block of the starting height.
            assertTrue(ahead.z > 6.0 && Math.abs(ahead.x) < 3.0 && Math.abs(ahead.y) < 0.5, ahead.toString());
            // If the beacon landed at tick 100, it arrives at 185. endAt equals arriveAt, so this
            // strike has no span after arrival.
            assertEquals(landed + 60 + 25, beacon.arriveAt());
            assertEquals(beacon.arriveAt(), beacon.endAt());

            // The client's copy: model, a red column for an orbital, and the label.
            host.tick(2);
            List<String> label = host.client.renderFrame(0.0F).texts().stream().map(GuiGraphics.Text::text).toList();
            assertEquals("Orbital Precision Strike", label.get(0));
            // For example "Inbound 4.2s": whole seconds, then one decimal.
            assertTrue(label.get(1).matches("Inbound \\d+\\.\\ds"), label.get(1));
            // The client player's distance, rounded to whole metres: 7.4 blocks shows as "7 m".
            assertEquals(Math.round(host.client.player.position().distanceTo(beacon.position())) + " m", label.get(2));
            List<MultiBufferSource.BufferSource.Draw> draws = host.client.renderBuffers().bufferSource().draws();
            assertTrue(draws.stream().anyMatch(d -> d.renderType().toString().contains("stratagem_beacon.png")));
            assertTrue(draws.stream().anyMatch(d -> d.vertices().stream().anyMatch(v -> v.color() == Stratagem.Category.ORBITAL.beamColor())));

            // At the call-in time the effect starts; after the end the label goes, the beacon lingers and is removed.
            while (level.getGameTime() < landed + 62) host.tick();
            assertFalse(level.getEntitiesOfClass(OrdnanceEntity.class, beacon.getBoundingBox().inflate(200)).isEmpty());
            while (level.getGameTime() < beacon.endAt() + 2) host.tick();
            assertTrue(host.client.renderFrame(0.0F).texts().isEmpty());
            assertFalse(beacon.isRemoved());
            // The beacon lingers after its end and is gone within 62 more ticks.
            host.tick(62);
            assertTrue(beacon.isRemoved());
            // No beacons remain tracked on the server, and every client copy is removed.
            assertEquals(0, StratagemBeaconEntity.activeServerBeacons());
            assertTrue(StratagemBeaconEntity.clientBeacons().stream().noneMatch(b -> !b.isRemoved()));
        }
    }

    @Test
    void strikeLimitRefusesTheThrowAndTheArmIsSpent() {
        try (GameHost host = GameHost.start(null, 9L, "Dev")) {
            // With a limit of 1, the first orbital beacon occupies the only slot.
            Config.MAX_ACTIVE_STRIKES.set(1);
            TerminalPlay.install(host.player(), 0, Stratagem.ORBITAL_PRECISION_STRIKE, Stratagem.SENTRY_GATLING);
            TerminalPlay.throwStratagem(host, Stratagem.ORBITAL_PRECISION_STRIKE);
            // Hold, type the code, release: arms the sentry through the terminal and then throws
            // it.
            TerminalPlay.holdUse(host);
            TerminalPlay.type(host, Stratagem.SENTRY_GATLING.code());
            StratagemData data = PlayerData.stratagemData(host.player());
            assertEquals(Stratagem.SENTRY_GATLING, data.armed());
            TerminalPlay.releaseUse(host);

            assertEquals(List.of("The Super Destroyer is busy; try again shortly"),
                    host.player().connection.actionBarMessages().stream().map(Component::getString).toList());
            assertEquals(1, beacons(host).size());
            // Though refused, the throw still spends the arm.
            assertNull(data.armed());
            assertTrue(data.status(Stratagem.SENTRY_GATLING, host.server.overworld().getGameTime()).ready(), "no cooldown");
            // The one ready sound comes from the first, accepted throw.
            assertEquals(1, TerminalPlay.serverSounds(host).stream().filter("mcdivers:terminal.ready"::equals).count());
        }
    }

    @Test
    void beaconSticksToAMobItHitsAndFollowsIt() {
        try (GameHost host = GameHost.start(null, 9L, "Dev")) {
            ServerLevel level = host.server.overworld();
            Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
            // Without AI the zombie stays 4 blocks ahead, in the beacon's path.
            zombie.setNoAi(true);
            zombie.moveTo(host.player().getX(), host.player().getY(), host.player().getZ() + 4.0, 180.0F, 0.0F);
            level.addFreshEntity(zombie);
            TerminalPlay.install(host.player(), 0, Stratagem.ORBITAL_PRECISION_STRIKE);
            TerminalPlay.throwStratagem(host, Stratagem.ORBITAL_PRECISION_STRIKE);
            host.tick(5);
            StratagemBeaconEntity beacon = beacons(host).get(0);
            assertTrue(beacon.isStuck());
            // A positive arrival tick shows that sticking to a mob starts the timeline, just as
            // landing does.
            assertTrue(beacon.arriveAt() > 0);
            Vec3 offset = beacon.position().subtract(zombie.position());
            // After a 6-block teleport and one tick, the beacon keeps its offset from the zombie
            // to within 1.0E-6.
            zombie.teleportTo(zombie.getX() + 6.0, zombie.getY(), zombie.getZ());
            host.tick();
            assertTrue(beacon.position().subtract(zombie.position()).distanceTo(offset) < 1.0E-6);
        }
    }
}
