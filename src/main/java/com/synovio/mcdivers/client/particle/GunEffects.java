package com.synovio.mcdivers.client.particle;

import com.synovio.mcdivers.client.ClientConfig;
import com.synovio.mcdivers.entity.SentryEntity;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side cosmetics for gun-firing entities: a tracer particle per round, with a visible
 * streak on {@link Weapon#tracersPerFour} of every four rounds, impact sparks, and ejected casings.
 */
public final class GunEffects {
    /** Rounds are drawn while the camera is within this distance beyond the weapon's range. */
    private static final double ROUND_DISTANCE = 64.0;
    /** Casings are ejected only while the camera is within this distance of the ejection port. */
    private static final double CASING_DISTANCE = 48.0;

    @Nullable
    private static SpriteSet casingSprites;
    @Nullable
    private static SpriteSet tracerSprites;

    /** Per-weapon cosmetic tuning. */
    public enum Weapon {
        MACHINE_GUN(1.0F, 0.08, 0.20, 0.06F, 2, 256.0),
        GATLING(0.85F, 0.09, 0.22, 0.06F, 3, 256.0),
        GUARD_DOG(0.75F, 0.08, 0.02, 0.05F, 2, 36.0);

        final float casingSize;
        final double ejectSpeed;
        final double ejectUp;
        final float tracerWidth;
        final int tracersPerFour;
        /** Length of the traced path of each round. */
        final double bulletRange;

        Weapon(float casingSize, double ejectSpeed, double ejectUp, float tracerWidth,
               int tracersPerFour, double bulletRange) {
            this.casingSize = casingSize;
            this.ejectSpeed = ejectSpeed;
            this.ejectUp = ejectUp;
            this.tracerWidth = tracerWidth;
            this.tracersPerFour = tracersPerFour;
            this.bulletRange = bulletRange;
        }

        /** Bresenham spread: tracer shots are evenly distributed over every 4-round window. */
        boolean hasTracer(int shot) {
            // With tracersPerFour 2 the shots 1..4 give 2%4, 4%4, 6%4, 8%4 = 2,0,2,0, so every
            // second shot has a tracer; with 3 only one shot in four goes without. Values above 4
            // make every shot a tracer.
            return shot * tracersPerFour % 4 < tracersPerFour;
        }
    }

    private GunEffects() {
    }

    public static void setCasingSprites(SpriteSet sprites) {
        casingSprites = sprites;
    }

    public static void setTracerSprites(SpriteSet sprites) {
        tracerSprites = sprites;
    }

    /** A random tracer frame, or null while the tracer sprites are not set yet. */
    @Nullable
    public static TextureAtlasSprite tracerSprite(RandomSource random) {
        SpriteSet sprites = tracerSprites;
        return sprites != null ? sprites.get(random) : null;
    }

    /**
     * One burst: {@code rounds} shots, each jittered by up to {@code spread} degrees in yaw and
     * pitch, plus casings from {@code port}. {@code shotCounter} spreads tracers evenly across shot
     * indices; the returned counter continues the sequence for the next burst.
     */
    public static int fire(Entity shooter, Weapon weapon, Vec3 muzzle, Vec3 port, float aimYaw,
                           float aimPitch, float spread, @Nullable Entity target, int rounds,
                           int shotCounter) {
        SpriteSet tracers = tracerSprites;
        SpriteSet casings = casingSprites;
        // Nothing is drawn before both sprite sets are registered or on a non-client level.
        if (rounds <= 0 || !(shooter.level() instanceof ClientLevel level)
                || tracers == null || casings == null) {
            // The counter still advances on skipped bursts so the tracer pattern stays in step
            // with the shots fired; a negative round count adds nothing.
            return shotCounter + Math.max(rounds, 0);
        }
        Minecraft minecraft = Minecraft.getInstance();
        ParticleEngine engine = minecraft.particleEngine;
        ParticleStatus status = minecraft.options.particles().get();
        RandomSource random = level.random;
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        double range = weapon.bulletRange;
        // Compares against range plus margin because a round can pass near the camera even when
        // the muzzle is far away.
        boolean showRounds = camera.distanceTo(muzzle) <= ROUND_DISTANCE + range;
        // Sentries give their casings a landing surface on the pod's door trays.
        CasingParticle.Surface surface = shooter instanceof SentryEntity sentry
                ? POD_SURFACES.computeIfAbsent(sentry, SentryPodSurface::new) : null;
        // The squared distance avoids a square root; 48 squared is 2304.
        boolean ejectCasings = status != ParticleStatus.MINIMAL
                && ClientConfig.CASINGS_ENABLED.get()
                && ClientConfig.CASINGS_MAX_TOTAL.get() > 0
                && camera.distanceToSqr(port) <= CASING_DISTANCE * CASING_DISTANCE;

        for (int i = 0; i < rounds; i++) {
            shotCounter++;
            if (showRounds) {
                Vec3 dir = Vec3.directionFromRotation(
                        aimPitch + (random.nextFloat() - 0.5F) * spread * 2.0F,
                        aimYaw + (random.nextFloat() - 0.5F) * spread * 2.0F);
                // The delay i / rounds spreads the burst's rounds across one tick, e.g. with 4
                // rounds the delays are 0, 0.25, 0.5 and 0.75.
                round(level, engine, status, shooter, weapon, muzzle, dir, range, target,
                        weapon.hasTracer(shotCounter) ? tracers : null, (double) i / rounds,
                        camera, random);
            }
            // Decreased particle settings eject a casing for about half of the rounds.
            if (ejectCasings && (status == ParticleStatus.ALL || random.nextBoolean())) {
                ejectCasing(level, engine, weapon, port, aimYaw, casings, random, surface);
            }
        }
        return shotCounter;
    }

    /**
     * One round: traced against blocks up to {@code range}, then against the target's slightly
     * inflated box; the tracer ends at the first hit and sparks there when the camera is near.
     */
    private static void round(ClientLevel level, ParticleEngine engine, ParticleStatus status,
                              Entity shooter, Weapon weapon, Vec3 muzzle, Vec3 dir, double range,
                              @Nullable Entity target, @Nullable SpriteSet tracer, double delay,
                              Vec3 camera, RandomSource random) {
        BlockHitResult blockHit = level.clip(new ClipContext(
                muzzle, muzzle.add(dir.scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        Vec3 end = blockHit.getLocation();
        Runnable impact = null;
        // The target box is clipped only up to the block hit point, so a wall in front of the
        // target stops the round first.
        Optional<Vec3> targetHit = target != null
                ? target.getBoundingBox().inflate(0.3).clip(muzzle, end)
                : Optional.empty();
        // 4096 is 64 squared, so impact effects appear only within 64 blocks of the camera,
        // measured at the target hit if any, else at the block hit point.
        boolean impactInView = camera.distanceToSqr(targetHit.orElse(end)) <= 4096.0;
        if (targetHit.isPresent()) {
            Vec3 hit = targetHit.get();
            end = hit;
            // Crit spark where the round meets the target.
            impact = !impactInView ? null : () -> engine.createParticle(ParticleTypes.CRIT,
                    hit.x, hit.y, hit.z, (random.nextDouble() - 0.5) * 0.3, 0.1,
                    (random.nextDouble() - 0.5) * 0.3);
        } else if (impactInView && blockHit.getType() == HitResult.Type.BLOCK) {
            BlockState state = level.getBlockState(blockHit.getBlockPos());
            Vec3 normal = Vec3.atLowerCornerOf(blockHit.getDirection().getNormal());
            // Lifting the spawn point 0.05 off the face keeps the sparks out of the block they
            // hit.
            Vec3 at = end.add(normal.scale(0.05));
            // Blocks with an invisible render shape get no block dust, only the crit spark.
            int dust = state.getRenderShape() == RenderShape.INVISIBLE ? 0
                    : switch (status) {
                        case ALL -> 2;
                        case DECREASED -> 1;
                        case MINIMAL -> 0;
                    };
            // The impact is deferred so the sparks appear when the tracer head arrives, not when
            // the shot is fired.
            impact = () -> {
                engine.createParticle(ParticleTypes.CRIT, at.x, at.y, at.z,
                        normal.x * 0.2 + (random.nextDouble() - 0.5) * 0.2, normal.y * 0.2 + 0.05,
                        normal.z * 0.2 + (random.nextDouble() - 0.5) * 0.2);
                for (int d = 0; d < dust; d++) {
                    engine.createParticle(new BlockParticleOption(ParticleTypes.BLOCK, state),
                            at.x, at.y, at.z, normal.x * 0.1, normal.y * 0.1 + 0.05, normal.z * 0.1);
                }
            };
        }
        double distance = muzzle.distanceTo(end);
        engine.add(new TracerParticle(level, muzzle, dir, distance, weapon.tracerWidth,
                tracer != null ? tracer.get(random) : null, delay, impact));
    }

    /**
     * One casing thrown to the right of the weapon's yaw with jittered speed, a little backward
     * scatter and an upward kick.
     */
    private static void ejectCasing(ClientLevel level, ParticleEngine engine, Weapon weapon,
                                    Vec3 port, float aimYaw, SpriteSet sprites, RandomSource random,
                                    @Nullable CasingParticle.Surface surface) {
        float yaw = aimYaw * Mth.DEG_TO_RAD;
        // Forward for this yaw convention: yaw 0 points to +z, yaw 90 to -x.
        Vec3 forward = new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
        // Right is forward turned a quarter turn about the vertical, so casings fly to the
        // weapon's right.
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        // Speed jitter spans 0.8 to 1.2 times the weapon's eject speed; the machine gun gets 0.064
        // to 0.096.
        double speed = weapon.ejectSpeed * (0.8 + random.nextDouble() * 0.4);
        Vec3 velocity = right.scale(speed)
                .add(forward.scale(-0.03 + (random.nextDouble() - 0.5) * 0.06))
                .add(0.0, weapon.ejectUp * (0.8 + random.nextDouble() * 0.4), 0.0);
        engine.add(new CasingParticle(level, port.x, port.y, port.z,
                velocity.x, velocity.y, velocity.z, sprites.get(random),
                weapon.casingSize, surface));
    }

    /**
     * Cached per-sentry tray surfaces. A surface holds its sentry, so the weak keys never clear;
     * {@link #sentryRemoved} drops the entry.
     */
    private static final Map<SentryEntity, SentryPodSurface> POD_SURFACES =
            new WeakHashMap<>();

    /** Drops the tray surface of a sentry that left the client level. */
    public static void sentryRemoved(SentryEntity sentry) {
        POD_SURFACES.remove(sentry);
    }
}
