/*
 * Tests how the super destroyer's place in the sky is derived. Seeds checks seedOf, and Sky treats
 * direction and heading as pure functions of seed and day time. BothSides connects a server and a
 * client in one process to show that the server's strike direction matches where the client draws
 * the ship, and that a rename reaches the client. BothSides uses one instance for all its tests,
 * so its server, level, player and client are started once before them and stopped once after.
 */
package com.synovio.mcdivers.destroyer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.synovio.mcdivers.network.ModNetwork;
import com.synovio.mcdivers.network.RenameDestroyerPacket;
import com.synovio.mcdivers.platform.Network;

import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

class SuperDestroyerTest {
    /**
     * Agreement bound for two unit vectors: a dot product above cos 3°, about 0.99863, means they
     * are less than 3° apart.
     */
    private static final double COS_3_DEGREES = Math.cos(Math.toRadians(3.0));

    @Nested
    class Seeds {
        @Test
        void neverZero() {
            // Beyond the one fixed UUID, 100,000 random ones from a seeded Random, so the run
            // repeats exactly, must also never map to 0.
            assertNotEquals(0L, SuperDestroyer.seedOf(new UUID(0L, 0L)));
            Random random = new Random(1);
            for (int i = 0; i < 100_000; i++) {
                assertNotEquals(0L, SuperDestroyer.seedOf(new UUID(random.nextLong(), random.nextLong())));
            }
        }

        @Test
        void sameIdSameSeed() {
            UUID id = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");
            // A second UUID object built from the same bits must give the same seed, so seedOf
            // depends only on the value.
            assertEquals(SuperDestroyer.seedOf(id), SuperDestroyer.seedOf(new UUID(id.getMostSignificantBits(), id.getLeastSignificantBits())));
        }
    }

    @Nested
    class Sky {
        @Test
        void directionIsAUnitVectorAboveTheHorizon() {
            Random random = new Random(2);
            for (int i = 0; i < 1000; i++) {
                long seed = random.nextLong();
                // The first case puts day time just below Long.MAX_VALUE to push the time
                // arithmetic to its limit; the rest stay below ten million.
                long dayTime = i == 0 ? Long.MAX_VALUE - 5 : random.nextInt(10_000_000);
                Vec3 direction = SuperDestroyer.direction(seed, dayTime, random.nextFloat());
                assertEquals(1.0, direction.length(), 1.0e-9);
                // For a unit vector, y above 0.5 means an elevation above 30°, since sin 30° =
                // 0.5.
                assertTrue(direction.y > 0.5, "elevation above 30°");
            }
        }

        @Test
        void aSecondOfLagStaysWithinTheClientsThreeDegrees() {
            Random random = new Random(3);
            for (int i = 0; i < 1000; i++) {
                long seed = random.nextLong();
                // Day times 20 ticks (one second) apart must give directions within the 3° bound.
                long dayTime = random.nextInt(48_000);
                Vec3 server = SuperDestroyer.direction(seed, dayTime, 0.0F);
                Vec3 client = SuperDestroyer.direction(seed, dayTime + 20, 0.0F);
                assertTrue(server.dot(client) > COS_3_DEGREES);
            }
        }

        @Test
        void headingFollowsTheShipsTravel() {
            for (long seed = 1; seed <= 40; seed++) {
                long dayTime = seed * 997L;
                // Compass bearings only: the ship's slow rise and fall is no part of its heading.
                Vec3 now = horizontal(SuperDestroyer.direction(seed, dayTime, 0.0F));
                Vec3 next = horizontal(SuperDestroyer.direction(seed, dayTime + 1, 0.0F));
                // Yaw of the horizontal step, in the convention where 0 faces +z and 90 faces -x:
                // atan2(-dx, dz).
                double travelYaw = Math.toDegrees(Math.atan2(-(next.x - now.x), next.z - now.z));
                float heading = SuperDestroyer.heading(seed, dayTime);
                // Folds the signed difference into 0..180 whatever the wrap. For heading 359
                // against travel 1: (358 + 540) % 360 = 178, then 178 - 180 = -2, which gives 2.
                double difference = Math.abs(((heading - travelYaw) % 360.0 + 540.0) % 360.0 - 180.0);
                assertTrue(difference < 1.0, "heading " + heading + " vs travel " + travelYaw);
            }
        }

        private static Vec3 horizontal(Vec3 v) {
            // Drops y and renormalises, so only the compass bearing is compared.
            return new Vec3(v.x, 0.0, v.z).normalize();
        }
    }

    /** A server and a client connected to it, one player: what the server strikes with against what the client draws. */
    @Nested
    @TestInstance(TestInstance.Lifecycle.PER_CLASS)
    class BothSides {
        private MinecraftServer server;
        private ServerLevel level;
        private ServerPlayer player;
        private Minecraft minecraft;

        @BeforeAll
        void start() {
            // Loads the mod for the client dist, so this one process holds both a client and a
            // server.
            ModLoader.load(Dist.CLIENT, null, "mcdivers");
            minecraft = Minecraft.start();
            server = new MinecraftServer(5L);
            server.start();
            level = server.overworld();
            player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Diver"));
            player.moveTo(0.5, 65.0, 0.5, 0.0F, 0.0F);
            // Connects the client as this player, then ticks five times before the tests read
            // client state.
            minecraft.connect(server, player);
            tick(5);
        }

        @AfterAll
        void stop() {
            minecraft.disconnect();
            server.stopServer();
        }

        private void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                // Each step ticks the server once and then the client once.
                server.tickServer(() -> true);
                minecraft.tick();
            }
        }

        @Test
        void theClientHasTheServersSeed() {
            long seed = SuperDestroyer.seedOf(player);
            assertNotEquals(0L, seed);
            // seedOf on the client's own player must give the server's non-zero seed.
            assertEquals(seed, SuperDestroyer.seedOf(minecraft.player));
        }

        @Test
        void strikesComeFromWhereTheClientDrawsTheShip() {
            for (int i = 0; i < 40; i++) {
                // Checked on 40 consecutive ticks, each time against the client's own day time.
                Vec3 strike = SuperDestroyer.strikeDirection(level, player);
                Vec3 drawn = SuperDestroyer.direction(SuperDestroyer.seedOf(minecraft.player), minecraft.level.getDayTime(), 0.0F);
                assertTrue(strike.dot(drawn) > COS_3_DEGREES, "tick " + i);
                tick(1);
            }
        }

        @Test
        void ownersThatAreNoPlayerStillGetAStrikeDirection() {
            Zombie zombie = EntityType.ZOMBIE.create(level);
            // A zombie owner and a null owner both still get a unit vector.
            assertEquals(1.0, SuperDestroyer.strikeDirection(level, zombie).length(), 1.0e-9);
            assertEquals(1.0, SuperDestroyer.strikeDirection(level, null).length(), 1.0e-9);
        }

        @Test
        void aRenameReachesTheClientAndOutlivesTheNextDataSync() {
            // The rename is sent as the client would send it; two ticks carry it to the server and
            // back.
            Network.sendToServer(new RenameDestroyerPacket(ShipName.custom("Lady Liberty")));
            tick(2);
            assertEquals("SES Lady Liberty", SuperDestroyer.nameComponent(minecraft.player).getString());
            // The client's own stratagem data carries no name; the synced one must stay.
            ModNetwork.syncStratagemData(player);
            tick(2);
            assertEquals("SES Lady Liberty", SuperDestroyer.nameComponent(minecraft.player).getString());

            // Renaming to EMPTY brings back the default words for the player's seed, shown as
            // EMPTY's component for that seed.
            Network.sendToServer(new RenameDestroyerPacket(ShipName.EMPTY));
            tick(2);
            assertEquals(ShipName.EMPTY.component(SuperDestroyer.seedOf(player)).getString(),
                    SuperDestroyer.nameComponent(minecraft.player).getString());
        }
    }
}
