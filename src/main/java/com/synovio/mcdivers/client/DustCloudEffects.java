package com.synovio.mcdivers.client;

import com.synovio.mcdivers.network.DustCloudPacket;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Client spawner for the stratagem impact dust clouds (see {@link DustCloudPacket}). Reads the
 * vanilla particle setting at spawn time so the {@code Particles} option covers these too, and
 * builds the cloud out of a handful of particle effects: ejecta chunks, an upward spray, a tinted
 * expanding ring, fine drifting mist, and a lingering smoke haze.
 */
public final class DustCloudEffects {
    /** Tan tint blended with the ground color for the dust. */
    static final int DUST_TINT = 0xC8BCA8;

    private DustCloudEffects() {
    }

    /** Client-thread entry for a received {@link DustCloudPacket}. */
    public static void handle(DustCloudPacket payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            spawn(minecraft.level, payload.x(), payload.y(), payload.z(), payload.radius(),
                    Block.stateById(payload.groundState()));
        }
    }

    /** Spawn a dust cloud of {@code radius} around the given ground point. Particles only. */
    public static void spawn(ClientLevel level, double x, double y, double z, float radius, BlockState ground) {
        Minecraft minecraft = Minecraft.getInstance();
        // Exhaustive switch over the three settings; ALL spawns full counts, MINIMAL
        // about a seventh.
        float density = switch (minecraft.options.particles().get()) {
            case ALL -> 1.0f;
            case DECREASED -> 0.45f;
            case MINIMAL -> 0.15f;
        };

        ParticleEngine engine = minecraft.particleEngine;
        RandomSource random = level.getRandom();
        // Ground colour comes from the block one below the impact point, blended 40% toward the
        // tan tint.
        Vector3f hazeColor = lerpColor(0.4f, ground.getMapColor(level, BlockPos.containing(x, y - 1.0, z)).col,
                DUST_TINT);
        // Speeds and lifts are tuned for a radius of 7; scale is 1 there and grows linearly with
        // radius.
        float scale = radius / 7.0f;

        // 1. Ejecta chunks — gravity-affected debris hurled out radially and thrown up.
        BlockParticleOption chunk = new BlockParticleOption(ParticleTypes.BLOCK, ground);
        int thrown = count(6.0f * radius, density);
        for (int i = 0; i < thrown; i++) {
            double angle = random.nextDouble() * (Mth.PI * 2.0f);
            double speed = (0.05 + random.nextDouble() * 0.30) * scale;
            // Only the random part of the lift scales with radius, so small blasts still throw
            // chunks up at least 0.35.
            double lift = 0.35 + random.nextDouble() * 0.50 * (0.6 + scale * 0.4);
            double dist = random.nextDouble() * radius * 0.3;
            add(engine, chunk, x + Math.cos(angle) * dist, y + 0.3, z + Math.sin(angle) * dist,
                    Math.cos(angle) * speed, lift, Math.sin(angle) * speed,
                    30 + random.nextInt(30), -1f);
        }

        // 2. Upward spray — dirt that bursts up hard and falls back.
        int sprayed = count(5.0f * radius, density);
        for (int i = 0; i < sprayed; i++) {
            double angle = random.nextDouble() * (Mth.PI * 2.0f);
            double dist = random.nextDouble() * radius * 0.35;
            add(engine, chunk, x + Math.cos(angle) * dist, y + 0.2, z + Math.sin(angle) * dist,
                    (random.nextDouble() - 0.5) * 0.06, 0.45 + random.nextDouble() * 0.6 * scale,
                    (random.nextDouble() - 0.5) * 0.06, 25 + random.nextInt(25), 1.6f);
        }

        // 3. Tinted expanding ring — a flat burst of dust along the ground, riding out fast.
        DustParticleOptions ring = new DustParticleOptions(hazeColor, 4.0f);
        int rings = count(16.0f * radius, density);
        for (int i = 0; i < rings; i++) {
            // Ring particles are spaced evenly round the circle with a small jitter, so the ring
            // has no gaps at low counts.
            double angle = i / (double) rings * (Mth.PI * 2.0f) + random.nextDouble() * 0.2;
            double speed = (radius / 24.0) * (0.75 + random.nextDouble() * 0.5);
            add(engine, ring, x, y + 0.2 + random.nextDouble() * 1.2, z,
                    Math.cos(angle) * speed, 0.01 + random.nextDouble() * 0.03, Math.sin(angle) * speed,
                    50 + random.nextInt(50), 1.0f);
        }

        // 4. Fine mist — small drifting motes that hang in the air.
        int mist = count(8.0f * radius, density);
        for (int i = 0; i < mist; i++) {
            double angle = random.nextDouble() * (Mth.PI * 2.0f);
            double speed = (radius / 40.0) * random.nextDouble();
            add(engine, ring, x, y + 0.5 + random.nextDouble() * radius * 0.3, z,
                    Math.cos(angle) * speed, 0.02 + random.nextDouble() * 0.06 * scale,
                    Math.sin(angle) * speed, 60 + random.nextInt(60), 1.0f);
        }

        // 5. Lingering smoke haze that climbs and hangs.
        int smoke = count(3.0f * radius, density);
        for (int i = 0; i < smoke; i++) {
            double angle = random.nextDouble() * (Mth.PI * 2.0f);
            // The square root spreads smoke evenly over the disc area rather than bunching it at
            // the centre.
            double dist = Math.sqrt(random.nextDouble()) * radius * 0.8;
            add(engine, ParticleTypes.CAMPFIRE_COSY_SMOKE, x + Math.cos(angle) * dist,
                    y + 0.5 + random.nextDouble() * 1.5, z + Math.sin(angle) * dist,
                    (random.nextDouble() - 0.5) * 0.02, 0.01 + random.nextDouble() * 0.025,
                    (random.nextDouble() - 0.5) * 0.02, -1, -1f);
        }
    }

    /**
     * Dust blown outward sideways along the ground between {@code from} and {@code to}, away from
     * the travel direction, drifting slightly back against it. Particles only.
     */
    public static void jetWash(ClientLevel level, Vec3 from, Vec3 to, Vec3 travel, float radius) {
        Minecraft minecraft = Minecraft.getInstance();
        float density = switch (minecraft.options.particles().get()) {
            case ALL -> 1.0f;
            case DECREASED -> 0.45f;
            case MINIMAL -> 0.15f;
        };

        ParticleEngine engine = minecraft.particleEngine;
        RandomSource random = level.getRandom();
        BlockPos under = BlockPos.containing(to.x, to.y - 1.0, to.z);
        // Tint is sampled under the end point only, so the whole path uses one colour.
        Vector3f hazeColor = lerpColor(0.4f, level.getBlockState(under).getMapColor(level, under).col, DUST_TINT);
        DustParticleOptions dust = new DustParticleOptions(hazeColor, 3.0f);

        // Outward (horizontal, perpendicular to the travel direction) buffet, spread along the path.
        Vec3 side = new Vec3(-travel.z, 0.0, travel.x);
        int dusted = count(10.0f * radius, density);
        for (int i = 0; i < dusted; i++) {
            Vec3 at = from.lerp(to, random.nextDouble());
            double sign = random.nextBoolean() ? 1.0 : -1.0;
            double wide = sign * random.nextDouble() * 2.0;
            // Radius enters both speed and particle scale, so particles grow as well as fly faster
            // on larger washes.
            double speed = (0.25 + random.nextDouble() * 0.35) * (0.5 + radius);
            add(engine, dust, at.x + side.x * wide, at.y + 0.3, at.z + side.z * wide,
                    side.x * sign * speed - travel.x * 0.15 * random.nextDouble(),
                    0.03 + random.nextDouble() * 0.08 * radius,
                    side.z * sign * speed - travel.z * 0.15 * random.nextDouble(),
                    30 + random.nextInt(30), 1.2f + radius);
        }
    }

    /** Linearly blend two {@code 0xRRGGBB} tints into a normalized float color. */
    static Vector3f lerpColor(float amount, int a, int b) {
        // Channels are unpacked from bits 16, 8 and 0; blending 0x000000 with 0xC8BCA8 at 0.4
        // gives red 80, about 0.31.
        return new Vector3f(
                Mth.lerp(amount, (a >> 16) & 255, (b >> 16) & 255) / 255.0f,
                Mth.lerp(amount, (a >> 8) & 255, (b >> 8) & 255) / 255.0f,
                Mth.lerp(amount, a & 255, b & 255) / 255.0f);
    }

    /**
     * Particle budget for a cloud: scales with radius and the particle setting, with at least one
     * particle so a small cloud never loses all its dust.
     */
    static int count(float base, float density) {
        // Round then floor at one: a base of 2 at density 0.15 rounds to 0 and becomes 1.
        return Math.max(1, Math.round(base * density));
    }

    /**
     * Spawn one particle and push it immediately with the given velocity. {@code lifetime}
     * {@code <= 0} keeps the particle's natural lifetime; {@code scale <= 0} keeps its natural size.
     */
    @Nullable
    static Particle add(ParticleEngine engine, ParticleOptions options, double x,
                        double y, double z, double xd, double yd, double zd,
                        int lifetime, float scale) {
        // Created at rest and given velocity afterwards, so the particle type's own initial speed
        // logic does not alter the requested motion.
        Particle particle =
                engine.createParticle(options, x, y, z, 0.0, 0.0, 0.0);
        // createParticle can return null, for example when the type has no provider; callers get
        // null back and nothing is spawned.
        if (particle != null) {
            particle.setParticleSpeed(xd, yd, zd);
            if (lifetime > 0) {
                particle.setLifetime(lifetime);
            }
            if (scale > 0f) {
                particle.scale(scale);
            }
        }
        return particle;
    }
}
