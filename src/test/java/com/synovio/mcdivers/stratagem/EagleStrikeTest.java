package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.client.EagleSky;
import com.synovio.mcdivers.client.StrafeEffects;
import com.synovio.mcdivers.client.particle.TracerParticle;
import com.synovio.mcdivers.client.render.EagleRenderTypes;
import com.synovio.mcdivers.entity.EagleJetEntity;
import com.synovio.mcdivers.entity.OrdnanceEntity;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.platform.PlayerData;
import com.synovio.mcdivers.registry.ModDamageTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.InProcessNetwork;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Eagle strikes called on a thrown beacon: the jets' run, its ordnance, the Eagle pool, and the client's view of it. */
class EagleStrikeTest {
    private record Hit(LivingEntity victim, DamageSource source, float amount) {
    }

    private final List<Hit> hits = new ArrayList<>();
    private final Consumer<LivingIncomingDamageEvent> recorder = e -> hits.add(new Hit(e.getEntity(), e.getSource(), e.getAmount()));

    @BeforeEach
    void listen() {
        NeoForge.EVENT_BUS.addListener(recorder);
    }

    @AfterEach
    void stopListening() {
        NeoForge.EVENT_BUS.unregister(recorder);
    }

    /** A creative player (mobs leave him be) with the chips installed, looking up a little to throw ahead. */
    private static GameHost start(Stratagem... chips) {
        GameHost host = GameHost.start(null, 12L, "Dev");
        host.player().setGameMode(GameType.CREATIVE);
        host.player().setXRot(-30.0F);
        TerminalPlay.install(host.player(), 0, chips);
        return host;
    }

    private static <T extends Entity> List<T> all(GameHost host, Class<T> type) {
        return host.server.overworld().getEntitiesOfClass(type, host.player().getBoundingBox().inflate(1000, 300, 1000));
    }

    /** Throws the stratagem and ticks until its beacon sticks. */
    private static StratagemBeaconEntity callIn(GameHost host, Stratagem stratagem) {
        List<StratagemBeaconEntity> before = all(host, StratagemBeaconEntity.class);
        TerminalPlay.throwStratagem(host, stratagem);
        for (int i = 0; i < 100; i++) {
            for (StratagemBeaconEntity beacon : all(host, StratagemBeaconEntity.class)) {
                if (beacon.isStuck() && !before.contains(beacon)) return beacon;
            }
            host.tick();
        }
        throw new AssertionError("the beacon did not stick");
    }

    /** Ticks until the beacon's call-in sends the Eagle. */
    private static EagleJetEntity awaitJet(GameHost host) {
        for (int i = 0; i < 60; i++) {
            host.tick();
            List<EagleJetEntity> jets = all(host, EagleJetEntity.class);
            if (!jets.isEmpty()) return jets.get(0);
        }
        throw new AssertionError("no Eagle");
    }

    private static void awaitEnd(GameHost host, StratagemBeaconEntity beacon) {
        for (int i = 0; i < 300 && !beacon.isRemoved(); i++) host.tick();
        assertTrue(beacon.isRemoved(), "the beacon finishes after the run");
    }

    private static List<ServerLevel.PlayedSound> sounds(GameHost host, String id) {
        return host.server.overworld().playedSounds().stream().filter(s -> s.sound().value().getLocation().toString().equals(id)).toList();
    }

    /** How many payloads of the id the server sent to the player. */
    private static long sent(GameHost host, String id) {
        return InProcessNetwork.sent().stream().filter(s -> s.to() == host.player() && s.id().toString().equals(id)).count();
    }

    private static List<String> eagle1(GameHost host) {
        return host.player().connection.sentMessages().stream().map(m -> m.message().getString())
                .filter(s -> s.startsWith("[Eagle 1] ")).map(s -> s.substring(10)).toList();
    }

    private static boolean isLine(String text, String group, int count) {
        for (int i = 0; i < count; i++) {
            if (text.equals(Language.getInstance().getOrDefault("callout.mcdivers.eagle1." + group + "." + i))) return true;
        }
        return false;
    }

    private List<Hit> hitsOn(LivingEntity victim) {
        return hits.stream().filter(h -> h.victim() == victim).toList();
    }

    private static StratagemData.Status status(GameHost host, Stratagem stratagem) {
        return PlayerData.stratagemData(host.player()).status(stratagem, host.server.overworld().getGameTime());
    }

    @Test
    void airstrikeOnABeaconAmongZombiesHurtsThemWithItsBombs() {
        try (GameHost host = start(Stratagem.EAGLE_AIRSTRIKE)) {
            ServerLevel level = host.server.overworld();
            StratagemBeaconEntity beacon = callIn(host, Stratagem.EAGLE_AIRSTRIKE);
            List<Zombie> zombies = new ArrayList<>();
            for (int k = -1; k <= 1; k++) zombies.add(EntityType.ZOMBIE.spawn(level, BlockPos.containing(beacon.position().add(4 * k, 0, 0))));

            EagleJetEntity jet = awaitJet(host);
            assertEquals(EagleJetEntity.Payload.AIRSTRIKE, jet.payload());
            assertEquals(3, jet.formation().members().size());
            assertEquals(level.getGameTime() + jet.ticksToImpact(), beacon.arriveAt(), "the beacon's timeline follows the run");
            assertEquals(beacon.arriveAt(), beacon.endAt());
            assertEquals(1, sent(host, "mcdivers:eagle_inbound"));
            assertEquals(1, eagle1(host).size());
            assertTrue(isLine(eagle1(host).get(0), "attack", 8), eagle1(host).get(0));
            assertEquals(1, status(host, Stratagem.EAGLE_AIRSTRIKE).usesLeft(), "the pool counts the use");

            awaitEnd(host, beacon);
            List<ServerLevel.PlayedSound> blasts = sounds(host, "minecraft:entity.generic.explode");
            assertEquals(5, blasts.size());
            assertEquals(5, sent(host, "mcdivers:stratagem_explosion"), "they explode as the orbital shells do");
            List<Double> across = blasts.stream().map(b -> b.x() - beacon.getX()).sorted().toList();
            for (int i = 0; i < 5; i++) {
                assertEquals(4.0 * (i - 2), across.get(i), 1.5, "five bombs about 4 blocks apart across the heading: " + across);
                assertEquals(beacon.getZ(), blasts.get(i).z(), 2.5);
                assertEquals(beacon.arriveAt(), blasts.get(i).gameTime(), 2.0);
            }
            for (Zombie zombie : zombies) {
                assertTrue(zombie.getHealth() < zombie.getMaxHealth());
                assertTrue(hitsOn(zombie).stream().anyMatch(h -> h.source().getDirectEntity() instanceof OrdnanceEntity
                        && h.source().getEntity() == host.player()), "hurt by a bomb the caller owns");
            }
        }
    }

    @Test
    void strafingRunHitsItsLaneAndNothingBesideOrShortOfIt() {
        try (GameHost host = start(Stratagem.EAGLE_STRAFING_RUN)) {
            ServerLevel level = host.server.overworld();
            StratagemBeaconEntity beacon = callIn(host, Stratagem.EAGLE_STRAFING_RUN);
            Vec3 target = beacon.position();
            IronGolem inLane = EntityType.IRON_GOLEM.spawn(level, BlockPos.containing(target.add(0, 0, 10)));
            IronGolem beside = EntityType.IRON_GOLEM.spawn(level, BlockPos.containing(target.add(5, 0, 10)));
            IronGolem shortOf = EntityType.IRON_GOLEM.spawn(level, BlockPos.containing(target.add(0, 0, -8)));
            awaitJet(host);
            awaitEnd(host, beacon);

            List<Hit> laneHits = hitsOn(inLane);
            assertTrue(!laneHits.isEmpty(), "the lane is strafed");
            for (Hit hit : laneHits) {
                assertTrue(hit.source().is(ModDamageTypes.EAGLE_STRAFE));
                assertEquals(48.0F, hit.amount());
                assertEquals(host.player(), hit.source().getEntity());
            }
            assertEquals(inLane.getMaxHealth() - 48.0F * laneHits.size(), inLane.getHealth(), 0.01F);
            assertEquals(beside.getMaxHealth(), beside.getHealth());
            assertEquals(shortOf.getMaxHealth(), shortOf.getHealth());

            // One volley a tick, each heard at its middle impact and sent to the jet's trackers.
            List<ServerLevel.PlayedSound> volleys = sounds(host, "mcdivers:eagle.cannon");
            assertTrue(volleys.size() >= 6, "about 7 ticks of fire: " + volleys.size());
            assertEquals(volleys.size(), sent(host, "mcdivers:strafe_volley"));
            for (ServerLevel.PlayedSound volley : volleys) {
                assertTrue(Math.abs(volley.x() - target.x) <= 2.5 && volley.z() - target.z > -5.0 && volley.z() - target.z < 33.0, volley.toString());
            }
        }
    }

    @Test
    void bomb500kgBuriesItselfAndGoesOffAfterItsFuse() {
        try (GameHost host = start(Stratagem.EAGLE_500KG_BOMB)) {
            StratagemBeaconEntity beacon = callIn(host, Stratagem.EAGLE_500KG_BOMB);
            awaitJet(host);
            Set<OrdnanceEntity> bombs = new HashSet<>();
            for (int i = 0; i < 300 && !beacon.isRemoved(); i++) {
                host.tick();
                bombs.addAll(all(host, OrdnanceEntity.class));
            }
            assertEquals(1, bombs.size());
            assertEquals(OrdnanceEntity.Kind.EAGLE_500KG, bombs.iterator().next().kind());
            List<ServerLevel.PlayedSound> landed = sounds(host, "mcdivers:ordnance.bomb_land");
            List<ServerLevel.PlayedSound> blasts = sounds(host, "minecraft:entity.generic.explode");
            assertEquals(1, landed.size());
            assertEquals(1, blasts.size());
            assertTrue(landed.get(0).y() < beacon.getY(), "buried below the surface");
            assertEquals(landed.get(0).x(), blasts.get(0).x(), 0.01);
            long fuse = blasts.get(0).gameTime() - landed.get(0).gameTime();
            assertTrue(fuse >= 6 && fuse <= 10, "fuse " + fuse);
        }
    }

    @Test
    void carpetBombingLaysThirtySixBombsInLanesAndHasItsOwnCooldown() {
        try (GameHost host = start(Stratagem.CARPET_BOMBING)) {
            StratagemBeaconEntity beacon = callIn(host, Stratagem.CARPET_BOMBING);
            EagleJetEntity jet = awaitJet(host);
            assertEquals(6, jet.formation().members().size());
            Set<OrdnanceEntity> bombs = new HashSet<>();
            for (int i = 0; i < 300 && !beacon.isRemoved(); i++) {
                host.tick();
                bombs.addAll(all(host, OrdnanceEntity.class));
            }
            assertEquals(36, bombs.size());
            assertTrue(bombs.stream().allMatch(b -> b.kind() == OrdnanceEntity.Kind.CARPET_BOMB));
            List<ServerLevel.PlayedSound> blasts = sounds(host, "minecraft:entity.generic.explode");
            assertEquals(36, blasts.size());
            Set<String> spots = new HashSet<>();
            for (ServerLevel.PlayedSound blast : blasts) {
                double lane = blast.x() - beacon.getX();
                double along = (blast.z() - beacon.getZ()) / 8.0;
                assertTrue(Set.of(-20L, -12L, -4L, 4L, 12L, 20L).contains(Math.round(lane)) && Math.abs(lane - Math.round(lane)) < 0.5
                        && Math.abs(along - Math.round(along)) < 0.1, "lanes ±4/±12/±20, 8 blocks apart: " + lane + " " + along);
                spots.add(Math.round(lane) + "/" + Math.round(along));
            }
            assertEquals(36, spots.size(), "one bomb on each spot");

            StratagemData.Status carpet = status(host, Stratagem.CARPET_BOMBING);
            assertEquals(StratagemData.State.COOLDOWN, carpet.state());
            assertTrue(carpet.remainingTicks() > 6900, "its own 7200-tick cooldown");
            assertEquals(StratagemData.State.READY, status(host, Stratagem.EAGLE_STRAFING_RUN).state());
            assertEquals(3, status(host, Stratagem.EAGLE_STRAFING_RUN).usesLeft(), "the Eagle pool is untouched");
        }
    }

    @Test
    void eaglePoolRearmsAfterTheAirstrikesTwoUses() {
        try (GameHost host = start(Stratagem.EAGLE_AIRSTRIKE)) {
            Config.COOLDOWN_MULTIPLIER.set(0.0);
            Config.EAGLE_REARM_SECONDS.set(10);
            callIn(host, Stratagem.EAGLE_AIRSTRIKE);
            assertEquals(1, status(host, Stratagem.EAGLE_AIRSTRIKE).usesLeft());
            assertEquals(3, status(host, Stratagem.EAGLE_STRAFING_RUN).usesLeft(), "each stratagem counts its own uses");
            StratagemBeaconEntity second = callIn(host, Stratagem.EAGLE_AIRSTRIKE);
            for (Stratagem eagle : List.of(Stratagem.EAGLE_AIRSTRIKE, Stratagem.EAGLE_STRAFING_RUN, Stratagem.EAGLE_500KG_BOMB)) {
                assertEquals(StratagemData.State.REARMING, status(host, eagle).state(), eagle.id());
            }
            assertEquals(StratagemData.State.READY, status(host, Stratagem.CARPET_BOMBING).state());
            long rearmed = PlayerData.stratagemData(host.player()).eagleRearmUntil();

            // Eagle 1 confirms both runs, then says he is rearming once the second run is over, then that he is back.
            awaitEnd(host, second);
            host.tick((int) (rearmed - host.server.overworld().getGameTime()) + 1);
            List<String> lines = eagle1(host);
            assertEquals(4, lines.size(), lines.toString());
            assertTrue(isLine(lines.get(2), "rearming", 4) && isLine(lines.get(3), "ready", 6), lines.toString());
            assertEquals(StratagemData.State.READY, status(host, Stratagem.EAGLE_AIRSTRIKE).state());
            assertEquals(2, status(host, Stratagem.EAGLE_AIRSTRIKE).usesLeft());
        }
    }

    @Test
    void clientFliesTheInboundFormationHearsItAndSeesTheVolleys() {
        try (GameHost host = start(Stratagem.EAGLE_STRAFING_RUN)) {
            StratagemBeaconEntity beacon = callIn(host, Stratagem.EAGLE_STRAFING_RUN);
            int heard = host.client.getSoundManager().getStarted().size();
            EagleJetEntity jet = awaitJet(host);
            host.tick();
            EagleJetEntity flight = EagleSky.flight(jet.getId());
            assertNotNull(flight, "the inbound plan made a replica");
            assertTrue(flight.isReplica());
            assertEquals(jet.plan(), flight.plan());
            host.tick(30);
            assertEquals(jet.flightPosition(flight.clientAge()), flight.position(), "the replica steps along the plan");

            // Facing the incoming jets, the frame draws their hulls after the entities.
            host.client.player.setYRot(180.0F);
            host.client.player.setXRot(-20.0F);
            host.tick(25);
            host.client.renderFrame(0.5F);
            var buffers = host.client.renderBuffers().bufferSource();
            assertTrue(buffers.vertexCount(EagleRenderTypes.HULL) + buffers.vertexCount(EagleRenderTypes.HULL_FADE) > 0, "hulls drawn");

            boolean tracers = false;
            for (int i = 0; i < 60 && !tracers; i++) {
                host.tick();
                tracers = host.client.particleEngine.getParticles().stream().anyMatch(p -> p instanceof TracerParticle);
            }
            assertTrue(tracers, "a volley draws tracers");
            assertTrue(StrafeEffects.firing(flight));
            awaitEnd(host, beacon);

            List<String> started = host.client.getSoundManager().getStarted().subList(heard, host.client.getSoundManager().getStarted().size())
                    .stream().map(s -> s.getLocation().toString()).toList();
            for (String loop : List.of("mcdivers:eagle.flyby_approach", "mcdivers:eagle.flyby_recede", "mcdivers:eagle.flyby_pass")) {
                assertEquals(3, started.stream().filter(loop::equals).count(), loop + " for each jet: " + started);
            }
            assertEquals(1, started.stream().filter("mcdivers:eagle.sonic_boom"::equals).count(), "one boom, from the lead");
        }
    }
}
