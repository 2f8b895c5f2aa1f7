/*
 * Runs each Eagle stratagem end to end on a live game host and checks what it leaves behind:
 * ordnance, blast and cannon sounds, network payloads, Eagle 1's chat lines and the stratagem
 * pool. Each test starts a creative player with the chips installed, then calls callIn, awaitJet
 * and awaitEnd in that order. callIn returns once a new beacon sticks, awaitJet once a jet exists,
 * and awaitEnd once that beacon is removed. All helpers read the same host and its overworld, and
 * entity lookups scan a wide box around the player, so jets and bombs far from him are still
 * found. The last test also reads the client side, its replica flights, rendered hull vertices,
 * particles and started sounds.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.InProcessNetwork;

import org.junit.jupiter.api.Test;

/** Eagle strikes on a thrown beacon: the run, its ordnance, the Eagle pool, and what the client sees and hears. */
class EagleStrikeTest {
    /** A creative player (mobs leave him be) with the chips installed, looking up a little to throw ahead (+z). */
    private static GameHost start(Stratagem... chips) {
        GameHost host = GameHost.start(null, 12L, "Dev");
        // Our own blasts, whether or not another test of this run loaded Superb Warfare.
        Config.SUPERB_WARFARE_EXPLOSIONS.set(false);
        host.player().setGameMode(GameType.CREATIVE);
        host.player().setXRot(-30.0F);
        TerminalPlay.install(host.player(), 0, chips);
        return host;
    }

    /**
     * The box reaches 1000 blocks out horizontally and 300 vertically around the player, so jets
     * entering far off and ordnance dropped from high up still count.
     */
    private static <T extends Entity> List<T> all(GameHost host, Class<T> type) {
        return host.server.overworld().getEntitiesOfClass(type, host.player().getBoundingBox().inflate(1000, 300, 1000));
    }

    /** Throws the stratagem and ticks until its beacon sticks. */
    private static StratagemBeaconEntity callIn(GameHost host, Stratagem stratagem) {
        // The beacons present before the throw are kept, so a beacon from an earlier call-in in
        // the same test is never returned as the new one.
        List<StratagemBeaconEntity> before = all(host, StratagemBeaconEntity.class);
        TerminalPlay.throwStratagem(host, stratagem);
        // The tick sits in the update clause, so the first check runs before any tick; after 100
        // ticks without a newly stuck beacon the test fails.
        for (int i = 0; i < 100; i++, host.tick()) {
            for (StratagemBeaconEntity beacon : all(host, StratagemBeaconEntity.class)) {
                if (beacon.isStuck() && !before.contains(beacon)) return beacon;
            }
        }
        throw new AssertionError("the beacon did not stick");
    }

    /** Ticks until the beacon's call-in sends the Eagle. */
    private static EagleJetEntity awaitJet(GameHost host) {
        // Stops as soon as any jet exists or after 60 ticks; if none appeared, get(0) on the empty
        // list throws and fails the test.
        for (int i = 0; i < 60 && all(host, EagleJetEntity.class).isEmpty(); i++) host.tick();
        return all(host, EagleJetEntity.class).get(0);
    }

    /** Ticks until the beacon is gone, collecting the ordnance seen on the way. */
    private static Set<OrdnanceEntity> awaitEnd(GameHost host, StratagemBeaconEntity beacon) {
        Set<OrdnanceEntity> ordnance = new HashSet<>();
        // The ordnance goes into a set because the same entity is listed on many ticks, so the
        // caller can count distinct bombs; up to 300 ticks are allowed.
        for (int i = 0; i < 300 && !beacon.isRemoved(); i++) {
            host.tick();
            ordnance.addAll(all(host, OrdnanceEntity.class));
        }
        assertTrue(beacon.isRemoved(), "the beacon finishes after the run");
        return ordnance;
    }

    private static List<ServerLevel.PlayedSound> sounds(GameHost host, String id) {
        // Matches the sound's full resource location, so callers pass ids such as
        // minecraft:entity.generic.explode.
        return host.server.overworld().playedSounds().stream().filter(s -> s.sound().value().getLocation().toString().equals(id)).toList();
    }

    /** How many payloads of the id the server sent to the player. */
    private static long sent(GameHost host, String id) {
        // Compares the recipient by identity, so only payloads addressed to this host's player are
        // counted, over everything the in-process network has sent so far.
        return InProcessNetwork.sent().stream().filter(s -> s.to() == host.player() && s.id().toString().equals(id)).count();
    }

    /** Eagle 1's lines in the player's chat are, in order, lines of these callout groups. */
    private static void assertEagle1(GameHost host, String... groups) {
        List<String> lines = host.player().connection.sentMessages().stream().map(m -> m.message().getString())
                .filter(s -> s.startsWith("[Eagle 1] ")).toList();
        // The count is checked first, so an extra or missing Eagle 1 line fails here with all the
        // lines printed.
        assertEquals(groups.length, lines.size(), lines.toString());
        for (int i = 0; i < groups.length; i++) {
            Set<String> group = new HashSet<>();
            String key = "callout.mcdivers.eagle1." + groups[i] + ".";
            // Collects the variants group.0, group.1 and so on, stopping at the first index the
            // language lacks. For "attack" it reads callout.mcdivers.eagle1.attack.0 upward, so
            // line i may be any one of those translations.
            for (int k = 0; Language.getInstance().has(key + k); k++) group.add("[Eagle 1] " + Language.getInstance().getOrDefault(key + k));
            assertTrue(group.contains(lines.get(i)), lines.get(i) + " is no " + groups[i] + " line");
        }
    }

    private static StratagemData.Status status(GameHost host, Stratagem stratagem) {
        // The status is taken at the current game time, so remaining cooldown or rearm ticks are
        // measured from now.
        return PlayerData.stratagemData(host.player()).status(stratagem, host.server.overworld().getGameTime());
    }

    private static LivingEntity spawn(EntityType<? extends LivingEntity> type, GameHost host, Vec3 at) {
        return type.spawn(host.server.overworld(), BlockPos.containing(at));
    }

    /**
     * Zombies stand 4 blocks apart across the heading at x offsets -4, 0 and +4 from the beacon,
     * so the spread of bombs must reach all three.
     */
    @Test
    void airstrikeOnABeaconAmongZombiesHurtsThemWithItsBombs() {
        try (GameHost host = start(Stratagem.EAGLE_AIRSTRIKE)) {
            StratagemBeaconEntity beacon = callIn(host, Stratagem.EAGLE_AIRSTRIKE);
            List<LivingEntity> zombies = new ArrayList<>();
            for (int k = -1; k <= 1; k++) zombies.add(spawn(EntityType.ZOMBIE, host, beacon.position().add(4 * k, 0, 0)));

            EagleJetEntity jet = awaitJet(host);
            assertEquals(3, jet.formation().members().size());
            // The beacon's arrival tick must equal now plus the jet's ticks to impact, so the
            // beacon's timeline is set by the run itself.
            assertEquals(host.server.overworld().getGameTime() + jet.ticksToImpact(), beacon.arriveAt(), "timeline follows the run");
            assertEquals(1, sent(host, "mcdivers:eagle_inbound"));
            assertEagle1(host, "attack");
            // The airstrike has two uses (see the pool test), so one use leaves 1.
            assertEquals(1, status(host, Stratagem.EAGLE_AIRSTRIKE).usesLeft(), "the pool counts the use");

            awaitEnd(host, beacon);
            List<ServerLevel.PlayedSound> blasts = sounds(host, "minecraft:entity.generic.explode");
            // Five bombs give exactly five vanilla explosion sounds and five explosion payloads to
            // the player.
            assertEquals(5, blasts.size());
            assertEquals(5, sent(host, "mcdivers:stratagem_explosion"), "they explode as the orbital shells do");
            List<Double> across = blasts.stream().map(b -> b.x() - beacon.getX()).sorted().toList();
            for (int i = 0; i < 5; i++) {
                // The sorted x offsets are compared with 4·(i−2), which is −8, −4, 0, 4 and 8
                // within 1.5 blocks. The throw heads along +z, so x is across the heading.
                assertEquals(4.0 * (i - 2), across.get(i), 1.5, "about 4 blocks apart across the heading: " + across);
                assertEquals(beacon.getZ(), blasts.get(i).z(), 2.5);
                // Every blast lands within 2.5 blocks of the beacon along z and within 2 ticks of
                // its arrival time.
                assertEquals(beacon.arriveAt(), blasts.get(i).gameTime(), 2.0);
            }
            assertTrue(zombies.stream().allMatch(z -> z.getHealth() < z.getMaxHealth()));
        }
    }

    @Test
    void strafingRunHitsItsLaneAndNothingBesideOrShortOfIt() {
        try (GameHost host = start(Stratagem.EAGLE_STRAFING_RUN)) {
            StratagemBeaconEntity beacon = callIn(host, Stratagem.EAGLE_STRAFING_RUN);
            Vec3 target = beacon.position();
            // Iron golems: 100 health and no armour, so each 48-point round shows whole.
            LivingEntity inLane = spawn(EntityType.IRON_GOLEM, host, target.add(0, 0, 10));
            // This golem is 5 blocks to the side of the lane, and the next one is 8 blocks before
            // the target along +z. Both must end at full health.
            LivingEntity beside = spawn(EntityType.IRON_GOLEM, host, target.add(5, 0, 10));
            LivingEntity shortOf = spawn(EntityType.IRON_GOLEM, host, target.add(0, 0, -8));
            awaitJet(host);
            awaitEnd(host, beacon);

            float lost = inLane.getMaxHealth() - inLane.getHealth();
            // Whole 48-point rounds, unless the third one killed it (the spread decides how many hit).
            assertTrue(lost >= 48.0F && (lost % 48.0F < 0.01F || inLane.isDeadOrDying()), "rounds of 48: " + lost);
            assertEquals(beside.getMaxHealth(), beside.getHealth());
            assertEquals(shortOf.getMaxHealth(), shortOf.getHealth());
            // One volley a tick, heard and sent to the jet's trackers.
            List<ServerLevel.PlayedSound> volleys = sounds(host, "mcdivers:eagle.cannon");
            assertTrue(volleys.size() >= 6, "about 7 ticks of fire: " + volleys.size());
            // The count of cannon sounds must match the strafe_volley payloads sent to this player
            // one for one.
            assertEquals(volleys.size(), sent(host, "mcdivers:strafe_volley"));
        }
    }

    /**
     * Exactly one ordnance of kind EAGLE_500KG is seen, and it gives one landing sound and one
     * blast.
     */
    @Test
    void bomb500kgBuriesItselfAndGoesOffAfterItsFuse() {
        try (GameHost host = start(Stratagem.EAGLE_500KG_BOMB)) {
            StratagemBeaconEntity beacon = callIn(host, Stratagem.EAGLE_500KG_BOMB);
            Set<OrdnanceEntity> bombs = awaitEnd(host, beacon);
            assertEquals(1, bombs.size());
            assertEquals(OrdnanceEntity.Kind.EAGLE_500KG, bombs.iterator().next().kind());
            List<ServerLevel.PlayedSound> landed = sounds(host, "mcdivers:ordnance.bomb_land");
            List<ServerLevel.PlayedSound> blasts = sounds(host, "minecraft:entity.generic.explode");
            assertEquals(1, landed.size());
            assertEquals(1, blasts.size());
            assertTrue(landed.get(0).y() < beacon.getY(), "buried below the surface");
            long fuse = blasts.get(0).gameTime() - landed.get(0).gameTime();
            // The fuse is the gap between the landing sound and the blast, and must be 6 to 10
            // ticks inclusive.
            assertTrue(fuse >= 6 && fuse <= 10, "fuse " + fuse);
        }
    }

    @Test
    void carpetBombingLaysThirtySixBombsInLanesAndHasItsOwnCooldown() {
        try (GameHost host = start(Stratagem.CARPET_BOMBING)) {
            StratagemBeaconEntity beacon = callIn(host, Stratagem.CARPET_BOMBING);
            assertEquals(6, awaitJet(host).formation().members().size());
            Set<OrdnanceEntity> bombs = awaitEnd(host, beacon);
            assertEquals(36, bombs.size());
            Set<String> spots = new HashSet<>();
            for (ServerLevel.PlayedSound blast : sounds(host, "minecraft:entity.generic.explode")) {
                // The x offset is the lane, and the z offset divided by 8 counts bomb spacings
                // along the run. For example, a blast at x +12.3 and z +16.05 gives lane 12 and
                // along 2.006, which lies on the grid.
                double lane = blast.x() - beacon.getX(), along = (blast.z() - beacon.getZ()) / 8.0;
                assertTrue(Set.of(-20L, -12L, -4L, 4L, 12L, 20L).contains(Math.round(lane)) && Math.abs(lane - Math.round(lane)) < 0.5
                        && Math.abs(along - Math.round(along)) < 0.1, "lanes ±4/±12/±20, 8 blocks apart: " + lane + " " + along);
                spots.add(Math.round(lane) + "/" + Math.round(along));
            }
            // Keys are rounded lane and step, so 36 distinct keys mean no two blasts share a grid
            // spot.
            assertEquals(36, spots.size(), "one blast on each spot");
            StratagemData.Status carpet = status(host, Stratagem.CARPET_BOMBING);
            // More than 6900 ticks left means the carpet bombing went straight into a cooldown of
            // its own, not the Eagle rearm.
            assertTrue(carpet.state() == StratagemData.State.COOLDOWN && carpet.remainingTicks() > 6900, "its own 7200-tick cooldown");
            // Three strafing uses left shows that carpet bombing draws nothing from the Eagle
            // pool.
            assertEquals(3, status(host, Stratagem.EAGLE_STRAFING_RUN).usesLeft(), "the Eagle pool is untouched");
        }
    }

    @Test
    void eaglePoolRearmsAfterTheAirstrikesTwoUses() {
        try (GameHost host = start(Stratagem.EAGLE_AIRSTRIKE)) {
            // A zero multiplier lets the second airstrike be thrown straight after the first, so
            // only the Eagle rearm gates reuse.
            Config.COOLDOWN_MULTIPLIER.set(0.0);
            Config.EAGLE_REARM_SECONDS.set(10);
            callIn(host, Stratagem.EAGLE_AIRSTRIKE);
            assertEquals(1, status(host, Stratagem.EAGLE_AIRSTRIKE).usesLeft());
            assertEquals(3, status(host, Stratagem.EAGLE_STRAFING_RUN).usesLeft(), "each counts its own uses");
            StratagemBeaconEntity second = callIn(host, Stratagem.EAGLE_AIRSTRIKE);
            for (Stratagem eagle : List.of(Stratagem.EAGLE_AIRSTRIKE, Stratagem.EAGLE_STRAFING_RUN, Stratagem.EAGLE_500KG_BOMB)) {
                // After the airstrike's second use, all three Eagle stratagems share the REARMING
                // state, while carpet bombing stays READY.
                assertEquals(StratagemData.State.REARMING, status(host, eagle).state(), eagle.id());
            }
            assertEquals(StratagemData.State.READY, status(host, Stratagem.CARPET_BOMBING).state());

            // Eagle 1 confirms both runs, says he is rearming once the second is over, then that he is back.
            long rearmed = PlayerData.stratagemData(host.player()).eagleRearmUntil();
            awaitEnd(host, second);
            // The remaining ticks are cast to int for tick(); one more tick crosses the rearm end,
            // after which the ready callout and the refilled uses should appear.
            host.tick((int) (rearmed - host.server.overworld().getGameTime()) + 1);
            assertEagle1(host, "attack", "attack", "rearming", "ready");
            assertEquals(2, status(host, Stratagem.EAGLE_AIRSTRIKE).usesLeft());
        }
    }

    @Test
    void clientFliesTheInboundFormationHearsItAndSeesTheVolleys() {
        try (GameHost host = start(Stratagem.EAGLE_STRAFING_RUN)) {
            // A diagonal run: the jets enter the loaded square at a corner, farther away than the client tracks them.
            host.player().setYRot(-45.0F);
            // The client keeps its own player object, so it is turned too to match the server's
            // diagonal throw.
            host.client.player.setYRot(-45.0F);
            StratagemBeaconEntity beacon = callIn(host, Stratagem.EAGLE_STRAFING_RUN);
            // The sounds already started are counted now, so the later check skips them and sees
            // only sounds from this run.
            int heard = host.client.getSoundManager().getStarted().size();
            EagleJetEntity jet = awaitJet(host);
            host.tick();
            // The replica is looked up by the server jet's entity id.
            EagleJetEntity flight = EagleSky.flight(jet.getId());
            assertNotNull(flight, "the inbound plan made a replica");
            assertNull(host.client.level.getEntity(jet.getId()), "before the jet itself is tracked");
            assertEquals(jet.plan(), flight.plan());
            host.tick(30);
            // Both positions come from the same plan at the replica's own client age, so they must
            // agree exactly.
            assertEquals(jet.flightPosition(flight.clientAge()), flight.position(), "the replica steps along the plan");

            // Facing the incoming jets, the frame draws their hulls after the entities.
            host.client.player.setYRot(135.0F);
            host.client.player.setXRot(-20.0F);
            host.tick(25);
            // Renders one frame at partial tick 0.5, after which vertices in either hull render
            // type show a jet was drawn.
            host.client.renderFrame(0.5F);
            MultiBufferSource.BufferSource buffers = host.client.renderBuffers().bufferSource();
            assertTrue(buffers.vertexCount(EagleRenderTypes.HULL) + buffers.vertexCount(EagleRenderTypes.HULL_FADE) > 0);

            boolean tracers = false;
            // Checks the client's particles for up to 60 ticks, ticking after each check, until a
            // tracer appears.
            for (int i = 0; i < 60 && !tracers; i++, host.tick()) {
                tracers = host.client.particleEngine.getParticles().stream().anyMatch(p -> p instanceof TracerParticle);
            }
            assertTrue(tracers && StrafeEffects.firing(flight), "a volley draws tracers from the firing jet");
            awaitEnd(host, beacon);
            List<String> started = host.client.getSoundManager().getStarted().stream().skip(heard).map(s -> s.getLocation().toString()).toList();
            for (String sound : List.of("mcdivers:eagle.flyby_approach", "mcdivers:eagle.flyby_recede", "mcdivers:eagle.flyby_pass")) {
                // Each fly-by sound starts three times, one per jet in the formation.
                assertEquals(3, started.stream().filter(sound::equals).count(), sound + " for each jet: " + started);
            }
            assertEquals(1, started.stream().filter("mcdivers:eagle.sonic_boom"::equals).count(), "one boom, from the lead");
        }
    }
}
