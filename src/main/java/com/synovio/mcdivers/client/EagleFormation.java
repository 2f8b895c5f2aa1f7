package com.synovio.mcdivers.client;

import com.synovio.mcdivers.client.particle.FlareParticle;
import com.synovio.mcdivers.entity.EagleJetEntity;
import com.synovio.mcdivers.entity.JetFormation;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Client-side flight of one formation: each member's attitude, precomputed as a table over the
 * plan and interpolated at fractional ages, plus the wingtip trails, flares and downwash derived
 * from it.
 */
public final class EagleFormation {
    /** Wingtip trail length in ticks. */
    public static final int TRAIL = 40;

    /** Bank-rate limit (rad/tick). */
    private static final double MAX_ROLL_RATE = Math.toRadians(9.0);

    /** Flare emission window in climb ticks. */
    private static final int FLARE_FIRST = 2;
    /**
     * Flares fire on climb ticks FLARE_FIRST..FLARE_LAST, spaced by an interval set from the
     * particle setting. With the interval at 2 that is ticks 2, 4, …, 14, seven salvos.
     */
    private static final int FLARE_LAST = 14;

    /** Flares only spawn within this distance of the camera (blocks). */
    private static final double FLARE_RANGE = 256.0;

    /** Downwash only shows up to this height above the ground (blocks). */
    private static final double WASH_HEIGHT = 45.0;
    /** Downwash only shows within this distance of the camera (blocks). */
    private static final double WASH_RANGE = 128.0;

    /**
     * Weak keys let a flight's tables be collected along with its jet, without any explicit
     * removal.
     */
    private static final Map<EagleJetEntity, Flight> FLIGHTS = new WeakHashMap<>();
    private static final RandomSource RANDOM = RandomSource.create();

    /** Where one drawn member is, which way it points, and how long it has been past its climb. */
    public record Member(Vec3 pos, Quaternionf rotation, float climbTicks) {
        public Vec3 toWorld(final float x, final float y, final float z) {
            final Vector3f p = rotation.transform(new Vector3f(x, y, z));
            return new Vec3(p.x(), p.y(), p.z());
        }

        public Vec3 forward() {
            return toWorld(0f, 0f, -1f);
        }
    }

    /** A formation's attitude tables and trails, held weakly against their jet. */
    public static final class Flight {
        /** Per member, one attitude per tick of age. */
        private final Quaternionf[][] attitude;
        /** Per wing, a ring buffer of recent wingtip positions, in world space. */
        final Vec3[][] tips;
        /**
         * Next slot to write in each ring; tipCount grows to TRAIL and then stays there.
         */
        int tipHead;
        int tipCount;
        /** Last climb tick each member flared at, to emit once per tick. */
        private final int[] flareTick;

        Flight(final EagleJetEntity jet) {
            final int members = jet.formation().size();
            attitude = new Quaternionf[members][];
            for (int m = 0; m < members; m++) {
                attitude[m] = attitudes(jet, jet.formation().member(m));
            }
            tips = new Vec3[members * 2][TRAIL];
            flareTick = new int[members];
            Arrays.fill(flareTick, -1);
        }

        public int trailCount() {
            return tipCount;
        }

        /** {@code side} 0 = port. {@code i} counts back from the newest tip. */
        public Vec3 tip(final int member, final int side, final int i) {
            // floorMod wraps the negative index. With tipHead 0 and i 0, this reads slot TRAIL -
            // 1, the newest tip.
            return tips[member * 2 + side][Math.floorMod(tipHead - 1 - i, TRAIL)];
        }
    }

    private EagleFormation() {
    }

    /** The flight's table, or {@code null} before it has been built on this client. */
    @Nullable
    public static Flight flight(final EagleJetEntity jet) {
        return FLIGHTS.get(jet);
    }

    private static Flight flightOf(final EagleJetEntity jet) {
        return FLIGHTS.computeIfAbsent(jet, Flight::new);
    }

    /**
     * The member's attitude for every tick of the plan. Forward follows the central difference
     * of its path; the roll banks toward the lift needed for the turn, limited to
     * {@link #MAX_ROLL_RATE} per tick.
     */
    private static Quaternionf[] attitudes(final EagleJetEntity jet, final JetFormation.Member slot) {
        // One attitude per age 0..800, matching the 800-tick plan length used elsewhere; the extra
        // table entry covers interpolation at the last age.
        final int n = 801;
        // Two padding samples, at ages -1 and n, let every age take a central difference.
        final Vec3[] p = new Vec3[n + 2]; // p[i] is the position at age i - 1
        for (int i = 0; i < p.length; i++) {
            p[i] = jet.memberPosition(slot, i - 1);
        }
        final Quaternionf[] out = new Quaternionf[n];
        // Start from the plan's heading, so a member that is still at age 0 keeps a defined
        // forward.
        Vec3 forward = jet.headingAt(0);
        double roll = 0;
        for (int a = 0; a < n; a++) {
            final Vec3 v = p[a + 2].subtract(p[a]).scale(0.5);
            if (v.lengthSqr() > 1e-8) {
                forward = v.normalize();
            }
            // Path acceleration plus gravity gives the lift direction; its part normal to
            // forward is the wanted up.
            final Vec3 centripetal = p[a + 2].subtract(p[a + 1].scale(2)).add(p[a])
                    .add(0, 0.024525, 0);
            Vec3 up = centripetal.subtract(forward.scale(centripetal.dot(forward)));
            Vec3 level = new Vec3(0, 1, 0).subtract(forward.scale(forward.y));
            if (level.lengthSqr() < 1e-8) {
                level = new Vec3(0, 0, 1); // flying vertically: any wings-level reference
            }
            level = level.normalize();
            // With no sideways lift the target is wings-level; atan2 gives a signed roll about
            // forward from level.
            final double target = up.lengthSqr() < 1e-12
                    ? 0
                    : Math.atan2(forward.dot(level.cross(up)), level.dot(up));
            // Unwrapped, rate-limited roll.
            roll = a == 0 ? target : roll + Mth.clamp(target - roll, -MAX_ROLL_RATE, MAX_ROLL_RATE);
            up = level.scale(Math.cos(roll)).add(forward.cross(level).scale(Math.sin(roll)));
            out[a] = rotation(forward, up);
        }
        return out;
    }

    /** The attitude whose -Z is {@code forward} and whose +Y is as close to {@code up} as
     *  that allows, built column by column. */
    private static Quaternionf rotation(final Vec3 forward, final Vec3 up) {
        final Vector3f back = new Vector3f((float) -forward.x, (float) -forward.y, (float) -forward.z);
        Vector3f u = new Vector3f((float) up.x, (float) up.y, (float) up.z);
        // Gram-Schmidt: right is taken from up × back, then up is rebuilt orthogonal, so the
        // matrix is orthonormal even when the inputs are not.
        final Vector3f right = u.cross(back, new Vector3f()).normalize();
        u = back.cross(right, new Vector3f()).normalize();
        return new Quaternionf().setFromNormalized(new Matrix3f(right, u, back));
    }

    /** Records the wingtip trail points and emits flares and downwash for the jet's current age. */
    public static void tick(final EagleJetEntity jet) {
        final int age = jet.clientAge();
        // Negative ages come before the flight; nothing is recorded and no table is built for
        // them.
        if (age < 0) {
            return;
        }
        final Flight f = flightOf(jet);
        final Vector3fc tip = jet.airframe().wingtip();
        for (int k = 0; k < jet.formation().size(); k++) {
            final Member m = member(jet, f, k, age);
            for (int side = 0; side < 2; side++) {
                f.tips[k * 2 + side][f.tipHead] = m.pos().add(m.toWorld(
                        side == 0 ? -tip.x() : tip.x(), tip.y(), tip.z()));
            }
        }
        f.tipHead = (f.tipHead + 1) % TRAIL;
        f.tipCount = Math.min(TRAIL, f.tipCount + 1);

        flares(jet, f, age);
        wash(jet, f, age);
    }

    /**
     * Ground dust under every member near the camera, stronger the lower it flies and gone by
     * {@link #WASH_HEIGHT}.
     */
    private static void wash(final EagleJetEntity jet, final Flight f, final int age) {
        if (!(jet.level() instanceof ClientLevel level)) {
            return;
        }
        final Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        for (int k = 0; k < jet.formation().size(); k++) {
            final Member m = member(jet, f, k, age);
            final Vec3 p = m.pos();
            if (p.distanceToSqr(camera) > WASH_RANGE * WASH_RANGE) {
                continue;
            }
            final int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(p.x), Mth.floor(p.z));
            final double height = p.y - ground;
            if (height < 0 || height > WASH_HEIGHT) {
                continue;
            }
            final Vec3 before = member(jet, f, k, age - 1f).pos();
            final float strength = (float) Math.pow(1 - height / WASH_HEIGHT, 1.5);
            // Horizontal heading of the member.
            final Vec3 ahead = m.forward();
            // The floor on h avoids dividing by zero when the member points straight up or down.
            final double h = Math.max(1e-6, ahead.horizontalDistance());
            DustCloudEffects.jetWash(level, new Vec3(before.x, ground, before.z), new Vec3(p.x, ground, p.z),
                    new Vec3(ahead.x / h, 0, ahead.z / h), strength);
        }
    }

    /** Member {@code k}'s position and attitude at {@code age}, from this client's attitude table. */
    public static Member member(final EagleJetEntity jet, final float age, final int k) {
        return member(jet, flightOf(jet), k, age);
    }

    private static Member member(final EagleJetEntity jet, final Flight f, final int k, final float age) {
        final JetFormation.Member slot = jet.formation().member(k);
        final Quaternionf[] table = f.attitude[k];
        // Ages are clamped into the table, and a0 is capped so a0 + 1 stays in range; at the last
        // age the slerp fraction is 1.
        final float clamped = Mth.clamp(age, 0f, table.length - 1f);
        final int a0 = Math.min((int) clamped, table.length - 2);
        final Quaternionf rotation = table[a0].slerp(table[a0 + 1], clamped - a0, new Quaternionf());
        // climbTicks counts from the end of this member's own climb, offset by its lag in the
        // formation.
        return new Member(jet.memberPosition(slot, age), rotation, Math.max(0f, age - slot.lag() - jet.climbAge()));
    }

    /** Where this member's gun fires from, in world space. */
    public static Vec3 gunPort(final EagleJetEntity jet, final Member m) {
        final Vector3fc gun = jet.airframe().gun();
        return m.pos().add(m.toWorld(gun.x(), gun.y(), gun.z()));
    }

    private static void flares(final EagleJetEntity jet, final Flight f, final int age) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (!(jet.level() instanceof ClientLevel level)) {
            return;
        }
        final ParticleStatus status = minecraft.options.particles().get();
        // Fewer particles mean fewer salvos: every 4, 3 or 2 climb ticks.
        final int interval = status == ParticleStatus.MINIMAL ? 4
                : status == ParticleStatus.DECREASED ? 3 : 2;
        final Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        final Vector3fc flarePort = jet.airframe().flarePort();

        for (int k = 0; k < jet.formation().size(); k++) {
            final Member m = member(jet, f, k, age);
            final int tick = (int) m.climbTicks();
            if (tick < FLARE_FIRST || tick > FLARE_LAST || tick == f.flareTick[k]
                    || (tick - FLARE_FIRST) % interval != 0) {
                continue;
            }
            // Marked before the range check, so an out-of-range salvo is skipped and not retried
            // on a later call.
            f.flareTick[k] = tick;
            if (m.pos().distanceToSqr(camera) > FLARE_RANGE * FLARE_RANGE) {
                continue;
            }

            // Later flares are thrown further out and down, one from each side.
            final int n = (tick - FLARE_FIRST) / 2;
            final Member before = member(jet, f, k, age - 1f);
            final Vec3 velocity = m.pos().subtract(before.pos());
            final Vec3 sideways = m.toWorld(1, 0, 0);
            for (int side = -1; side <= 1; side += 2) {
                final Vec3 port = m.pos().add(m.toWorld(side * flarePort.x(), flarePort.y(), flarePort.z()));
                final double out = 0.45 + 0.09 * n + RANDOM.nextDouble() * 0.06;
                final Vec3 v = velocity.scale(0.3).add(sideways.scale(side * out))
                        .add(0, -(0.12 + 0.025 * n + RANDOM.nextDouble() * 0.05), 0);
                FlareParticle.spawn(level, port, v);
            }
        }
    }
}
