/*
 * Checks the orbital laser stratagem on an in-process host. A beacon is thrown or planted, and
 * laser polls until the laser entity appears near it. The tests then follow how far the laser
 * moves each tick, the damage it deals and credits, when it is removed, and when its beacon goes.
 * The first test also reads the client's copy of the laser and the vertices of one rendered frame
 * to check the beam's direction. Config values that a test changes are restored in finally.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.destroyer.SuperDestroyer;
import com.synovio.mcdivers.entity.OrbitalLaserEntity;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The orbital laser: it finds and burns hostiles near the beacon, on its leash and for its time, and the client draws its beam. */
class OrbitalLaserTest {
    /**
     * The mod's orbital laser damage type, used to pick the laser's hits out of all the damage
     * recorded on the golem.
     */
    private static final ResourceKey<DamageType> LASER =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("mcdivers", "orbital_laser"));

    private static OrbitalLaserEntity laser(GameHost host, StratagemBeaconEntity beacon) {
        // Polls for up to 150 ticks (7.5 s) for a laser within 8 blocks of the beacon's box, and
        // returns null if none appears.
        for (int i = 0; i < 150; i++) {
            host.tick();
            List<OrbitalLaserEntity> lasers = host.server.overworld()
                    .getEntitiesOfClass(OrbitalLaserEntity.class, beacon.getBoundingBox().inflate(8.0));
            if (!lasers.isEmpty()) return lasers.get(0);
        }
        return null;
    }

    @Test
    void aZombieSixBlocksFromTheBeaconIsReachedAndKilled() {
        try (GameHost host = GameHost.start(null, 20L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            StratagemBeaconEntity beacon = StrikePlay.throwAndStick(host, Stratagem.ORBITAL_LASER);
            Vec3 target = beacon.position();
            // The zombie stands six blocks east of the beacon, at the same z.
            Zombie zombie = Targets.zombie(level, target.x + 6.0, target.z);
            OrbitalLaserEntity laser = laser(host, beacon);
            assertNotNull(laser, "the laser comes down at the call-in time");
            assertTrue(laser.position().distanceTo(target) < 0.5, "on the ground at the beacon");
            // A dot product above 0.999 between unit directions keeps the laser's sky direction
            // within about 2.6 degrees of the caller's strike direction.
            Vector3f fromShip = SuperDestroyer.strikeDirection(level, player).toVector3f();
            assertTrue(fromShip.dot(new Vector3f(laser.skyDirection())) > 0.999, "beaming from the caller's ship");

            Vec3 last = laser.position();
            // Allows up to 60 ticks for the kill, and checks each tick that the horizontal step is
            // at most 0.35 blocks, with 1e-6 of slack for rounding.
            for (int i = 0; i < 60 && !zombie.isDeadOrDying(); i++) {
                host.tick();
                assertTrue(laser.position().subtract(last).horizontalDistance() <= 0.35 + 1.0E-6, "at most 0.35 blocks a tick");
                last = laser.position();
            }
            assertTrue(zombie.isDeadOrDying(), "health " + zombie.getHealth());
            assertEquals(player, zombie.getLastHurtByMob(), "the kill is the caller's");
            // Being more than 3 blocks east of the beacon shows the beam moved toward the zombie 6
            // blocks away.
            assertTrue(laser.getX() > target.x + 3.0, "the beam went to it: " + laser.position());
            assertTrue(TerminalPlay.serverSounds(host).contains("mcdivers:orbital.laser"));

            // The client draws the beam up along the sky direction.
            Entity copy = host.client.level.getEntity(laser.getId());
            assertTrue(copy instanceof OrbitalLaserEntity);
            Vector3f sky = new Vector3f(((OrbitalLaserEntity) copy).skyDirection());
            host.client.renderFrame(0.0F);
            // Vertex positions are relative to the camera, so the laser's position is made
            // camera-relative too before the two are compared.
            Vec3 base = copy.position().subtract(host.client.gameRenderer.getMainCamera().getPosition());
            List<BufferBuilder.Vertex> beam = new ArrayList<>();
            for (MultiBufferSource.BufferSource.Draw draw : host.client.renderBuffers().bufferSource().draws()) {
                if (draw.renderType().toString().contains("beacon_beam")) beam.addAll(draw.vertices());
            }
            assertFalse(beam.isEmpty(), "beam drawn");
            // The vertex farthest from the base is taken as the top of the beam.
            Vec3 top = beam.stream().map(v -> new Vec3(v.x(), v.y(), v.z()).subtract(base))
                    .max((a, b) -> Double.compare(a.lengthSqr(), b.lengthSqr())).get();
            // A dot product above 0.99 allows about 8 degrees between the beam and the sky
            // direction.
            assertTrue(top.normalize().dot(new Vec3(sky.x, sky.y, sky.z)) > 0.99, "along " + sky + ": " + top);
        }
    }

    @Test
    void theLaserStaysOnItsLeashAndStopsAfterItsTime() {
        try (GameHost host = GameHost.start(null, 21L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            // Five seconds at 20 ticks a second is 100 ticks, which is checked below to within two
            // ticks.
            Config.ORBITAL_LASER_SECONDS.set(5);
            try {
                Vec3 origin = new Vec3(0.5, 65.0, 30.5);
                // The near zombie is 12 blocks east of the spot where the laser is called down.
                Zombie near = Targets.zombie(level, origin.x + 12.0, origin.z);
                // 34 blocks from where it was called down: past the 32-block leash, though within 24 of the
                // beam once it has gone to the first zombie.
                Zombie offLeash = Targets.zombie(level, origin.x + 34.0, origin.z);
                StratagemBeaconEntity beacon = StrikePlay.plant(level, Stratagem.ORBITAL_LASER, origin, player);
                OrbitalLaserEntity laser = laser(host, beacon);
                assertNotNull(laser);
                // Counts ticks until the laser is removed, capped at 200. Every tick the beam must
                // stay short of 13 blocks east, which is past the near zombie at 12.
                int ticks = 0;
                while (!laser.isRemoved() && ticks++ < 200) {
                    host.tick();
                    assertTrue(laser.getX() < origin.x + 13.0, "leashed: " + laser.position());
                }
                assertTrue(near.isDeadOrDying());
                // Full health shows the zombie outside the leash was never hit.
                assertEquals(offLeash.getMaxHealth(), offLeash.getHealth());
                assertTrue(Math.abs(ticks - 100) <= 2, "gone after 5 s: " + ticks);
                // Waits 70 more ticks for the beacon to be removed after the laser.
                host.tick(70);
                assertTrue(beacon.isRemoved(), "the beacon finishes with it");
            } finally {
                Config.ORBITAL_LASER_SECONDS.set(30);
            }
        }
    }

    @Test
    void anythingLivingInTheColumnBurns() {
        try (GameHost host = GameHost.start(null, 22L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            Vec3 origin = new Vec3(0.5, 65.0, -30.5);
            // No hostile: a golem, no enemy of ours, stands in the column and burns all the same.
            IronGolem golem = EntityType.IRON_GOLEM.create(level);
            golem.setNoAi(true);
            golem.moveTo(origin.x + 1.0, origin.y, origin.z, 0.0F, 0.0F);
            level.addFreshEntity(golem);
            StratagemBeaconEntity beacon = StrikePlay.plant(level, Stratagem.ORBITAL_LASER, origin, player);
            OrbitalLaserEntity laser = laser(host, beacon);
            assertNotNull(laser);
            // Clears the recorded hits so that only the hits from the next six ticks count.
            Targets.clear();
            host.tick(6);
            // In six ticks the golem takes exactly one laser hit, of 30.
            List<Targets.Hit> hits = Targets.hits(golem).stream().filter(h -> h.source().is(LASER)).toList();
            assertEquals(1, hits.size());
            assertEquals(30.0F, hits.get(0).amount());
            assertEquals(player, hits.get(0).source().getEntity(), "credited to the caller");
            // The saved Fire value holds the remaining burn ticks, so any value above zero means
            // the golem is burning.
            assertTrue(golem.saveWithoutId(new CompoundTag()).getShort("Fire") > 0, "set on fire");
            assertTrue(laser.position().distanceTo(origin) < 0.5, "a golem is no target: the beam stays");
        }
    }
}
