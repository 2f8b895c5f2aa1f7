/*
 * Turns strafe volley packets into tracers and impact bursts on the client, and records which jets
 * are firing. handle looks up the jet by id. If the jet is found with a non-negative clientAge,
 * handle marks it firing and takes its gun port as the muzzle. For each impact within RANGE of the
 * camera, it runs the burst at once when there is no muzzle. Otherwise it adds a tracer from the
 * muzzle that carries the burst as a Runnable, along with the fraction i/n. impact scales particle
 * counts by the client particle setting and tints the dust from the struck block. firing reads the
 * FIRING map that handle writes.
 */
package com.synovio.mcdivers.client;

import com.synovio.mcdivers.client.particle.GunEffects;
import com.synovio.mcdivers.client.particle.TracerParticle;
import com.synovio.mcdivers.entity.EagleJetEntity;
import com.synovio.mcdivers.network.StrafeVolleyPacket;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Client-side effects for the Eagle strafing run. */
public final class StrafeEffects {

    /** Impacts farther than this from the camera are not drawn. */
    private static final double RANGE = 192;
    /** Tracer speed and length in blocks. */
    private static final double TRACER_SPEED = 20;
    private static final double TRACER_LENGTH = 7;
    private static final float TRACER_WIDTH = 0.09f;
    /** Tracer halo and core colours (RGBA). */
    private static final float[] TRACER_GLOW = {1f, 0.82f, 0.4f, 0.85f};
    private static final float[] TRACER_CORE = {1f, 0.98f, 0.9f, 1f};

    /**
     * Because firing checks until >= now, a volley at game time 100 keeps the jet firing through
     * ticks 100, 101 and 102.
     */
    private static final int FLASH_TICKS = 2;

    /** Game time until which each jet counts as firing; refreshed by every volley. */
    private static final Map<EagleJetEntity, Long> FIRING = new WeakHashMap<>();

    private StrafeEffects() {}

    /** True while the jet has fired a volley within the last few ticks. */
    public static boolean firing(EagleJetEntity jet) {
        // A jet that has never fired, or whose entry is gone, has no value and counts as not
        // firing.
        Long until = FIRING.get(jet);
        return until != null && until >= jet.level().getGameTime();
    }

    public static void handle(StrafeVolleyPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Returning here also leaves the jet's firing mark unchanged.
        if (level == null || packet.impacts().isEmpty()) return;

        // Muzzle: the jet's gun port right now; absent/recycled id → impacts flash in place.
        Vec3 gun = null;
        EagleJetEntity jet = EagleSky.flight(packet.jetId());
        // A negative clientAge is treated like an unknown jet: no muzzle, no firing mark.
        if (jet != null && jet.clientAge() >= 0) {
            FIRING.put(jet, level.getGameTime() + FLASH_TICKS);
            gun = EagleFormation.gunPort(jet, EagleFormation.member(jet, jet.clientAge(), 0));
        }

        ParticleEngine engine = mc.particleEngine;
        ParticleStatus status = mc.options.particles().get();
        RandomSource random = level.random;
        // Skip impacts far from the camera to spare the particle engine.
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();

        int n = packet.impacts().size();
        for (int i = 0; i < n; i++) {
            Vec3 at = packet.impacts().get(i);
            // Comparing squared distances avoids a square root; the limit is 192² = 36864.
            if (camera.distanceToSqr(at) > RANGE * RANGE) continue;
            // Each lambda captures its own impact point, so the burst can run later from the
            // tracer.
            Runnable hit = () -> impact(level, engine, status, random, at,
                    packet.superbWarfare());
            if (gun == null) {
                hit.run();
                continue;
            }
            Vec3 path = at.subtract(gun);
            double distance = path.length();
            // path divided by its length gives a unit direction, and the full distance travels
            // with it.
            engine.add(new TracerParticle(level, gun, path.scale(1 / distance), distance,
                    TRACER_WIDTH, GunEffects.tracerSprite(random),
                    (double) i / n, hit, TRACER_SPEED, TRACER_LENGTH, TRACER_GLOW, TRACER_CORE));
        }
    }

    // ---- impact ----

    private static void impact(ClientLevel level, ParticleEngine engine,
                               ParticleStatus status, RandomSource random, Vec3 at,
                               boolean superbWarfare) {
        // The burst scales with the particle setting: ALL 1, DECREASED 0.5, MINIMAL 0.2.
        float density = switch (status) {
            case ALL -> 1f;
            case DECREASED -> 0.5f;
            case MINIMAL -> 0.2f;
        };

        // Sampling 0.05 below the hit point picks the block that was struck, not the air above its
        // top face.
        BlockPos below = BlockPos.containing(at.x, at.y - 0.05, at.z);
        BlockState ground = level.getBlockState(below);

        // With Superb Warfare the flash comes from its own projectiles; otherwise draw it here.
        if (!superbWarfare) {
            engine.createParticle(ParticleTypes.FLASH, at.x, at.y + 0.4, at.z, 0, 0, 0);
            DustCloudEffects.add(engine, ParticleTypes.EXPLOSION, at.x, at.y + 0.5, at.z, 0, 0, 0,
                    -1, 1.4f);
        }

        // Block debris thrown up by the round.
        if (ground.getRenderShape() != RenderShape.INVISIBLE) {
            BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, ground);
            int debrisCount = DustCloudEffects.count(6, density);
            for (int k = 0; k < debrisCount; k++) {
                // Debris flies out in a random horizontal direction at 0.08–0.26, rises at
                // 0.35–0.8 and lives 20–39 ticks.
                double angle = random.nextDouble() * Math.PI * 2;
                double out = 0.08 + random.nextDouble() * 0.18;
                DustCloudEffects.add(engine, debris, at.x, at.y + 0.2, at.z,
                        Math.cos(angle) * out, 0.35 + random.nextDouble() * 0.45,
                        Math.sin(angle) * out, 20 + random.nextInt(20), -1f);
            }
        }
        int critCount = DustCloudEffects.count(5, density);
        for (int k = 0; k < critCount; k++) {
            // Crits scatter up to ±0.4 sideways and rise at 0.3–0.7.
            engine.createParticle(ParticleTypes.CRIT, at.x, at.y + 0.2, at.z,
                    (random.nextDouble() - 0.5) * 0.8, 0.3 + random.nextDouble() * 0.4,
                    (random.nextDouble() - 0.5) * 0.8);
        }
        // Occasional spark, thinned with the particle density.
        if (random.nextFloat() < density) {
            engine.createParticle(ParticleTypes.LAVA, at.x, at.y + 0.2, at.z, 0, 0, 0);
        }

        // Dust colour blends the struck block's map colour with DUST_TINT at weight 0.4, so the
        // dust matches the ground.
        Vector3f colour = DustCloudEffects.lerpColor(0.4f,
                ground.getMapColor(level, below).col, DustCloudEffects.DUST_TINT);
        DustParticleOptions dust = new DustParticleOptions(colour, 4f);
        int dustCount = DustCloudEffects.count(3, density);
        for (int k = 0; k < dustCount; k++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Dust spreads in a ring at 0.12 horizontal speed with a slight lift and lives 30–49
            // ticks.
            DustCloudEffects.add(engine, dust, at.x, at.y + 0.4, at.z,
                    Math.cos(angle) * 0.12, 0.04 + random.nextDouble() * 0.05,
                    Math.sin(angle) * 0.12, 30 + random.nextInt(20), 1.4f);
        }

        // Dense near-field cloud thrown up to descend slowly onto the zone.
        int scatterCount = DustCloudEffects.count(2, density);
        for (int k = 0; k < scatterCount; k++) {
            // The cloud starts within ±1.25 blocks around the hit and 0.8–2.3 above it, barely
            // drifts, and lives 60–99 ticks.
            DustCloudEffects.add(engine, dust,
                    at.x + (random.nextDouble() - 0.5) * 2.5, at.y + 0.8 + random.nextDouble() * 1.5,
                    at.z + (random.nextDouble() - 0.5) * 2.5,
                    (random.nextDouble() - 0.5) * 0.02, 0.015 + random.nextDouble() * 0.02,
                    (random.nextDouble() - 0.5) * 0.02, 60 + random.nextInt(40), 2.2f);
        }
        // Like the spark, the smoke puff appears with a chance equal to density.
        if (random.nextFloat() < density) {
            DustCloudEffects.add(engine, ParticleTypes.LARGE_SMOKE, at.x, at.y + 0.6, at.z,
                    0, 0.03, 0, 50 + random.nextInt(30), -1f);
        }
    }
}
