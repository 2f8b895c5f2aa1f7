package com.synovio.mcdivers.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.synovio.mcdivers.client.render.ObjParts;
import com.synovio.mcdivers.destroyer.SuperDestroyer;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.stratagem.Stratagem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The SUPER Destroyer's client-side turret animation: each of its four turrets slews toward the
 * owner's active orbital-shell beacon, its gun tilts to the matching elevation, and a fired barrel
 * kicks back in recoil.
 */
public final class DestroyerTurrets {
    /** Turret mount positions (x, z) in the ship's model frame. */
    private static final float[][] MOUNTS = {
            {-0.62f, 0f}, {0.62f, 0f},
            {-0.62f, 0.8f}, {0.62f, 0.8f}
    };
    /**
     * One turret per mount row, so adding a row to MOUNTS adds a turret; Guns arrays and the
     * muzzle mapping size off this.
     */
    static final int TURRETS = MOUNTS.length;

    /** Barrels per turret (left, right). */
    static final int BARRELS = 2;
    /** Total turret barrels; a shell's muzzle index in [0, MUZZLES) selects one. */
    static final int MUZZLES = TURRETS * BARRELS;

    /** Height of the ship's belly in the model frame. */
    private static final float BELLY_Y = -0.5f;
    /** The turret yaw pivot sits this far below the belly. */
    private static final float YAW_PIVOT_DROP = 0.032f;
    /** The gun pitch pivot sits this far below the yaw pivot. */
    private static final float PITCH_PIVOT_DROP = 0.042f;
    /** The pitch pivot rides this far toward the snout (-Z). */
    private static final float PITCH_PIVOT_FORWARD = 0.14f;
    /** Distance between the two barrels of a gun. */
    private static final float BARREL_SPACING = 0.1f;
    /** Muzzle distance along the barrel from its pose origin. */
    private static final float BARREL_LENGTH = 0.2f;
    /** Height in the model frame the turrets aim from. */
    private static final float AIM_Y = -0.57f;

    /** Traverse speed: 60 deg/s. */
    private static final float YAW_SPEED = 1.0471976f;
    /** Elevation speed: 40 deg/s. */
    private static final float PITCH_SPEED = 0.6981317f;
    /** Pitch held while guns are idle (8 deg up). */
    private static final float REST_PITCH = 0.13962634f;
    /** Idle servos cruise slower: a speed fraction for both axes. */
    private static final float REST_SPEED = 0.5f;

    /** Recoil kick (back along the barrel axis) and the snap-back speed per second. */
    private static final float RECOIL = 0.035f;
    private static final float RECOIL_RETURN = 0.12f;

    /** A beacon keeps the turrets tracking this long after it was last seen. */
    private static final double HOLD_TICKS = 40.0;
    /** Longest interpolation step honoured, so pauses don't teleport the servos. */
    private static final double MAX_STEP_SECONDS = 0.25;
    /** Per-destroyer state is dropped after this long unvisited. */
    private static final double FORGET_TICKS = 200.0;

    /**
     * Mutable per-destroyer servo state; yaw and pitch are radians in the ship's model frame,
     * recoil is a Z offset per barrel.
     */
    private static final class Guns {
        final float[] yaw = new float[TURRETS];
        final float[] pitch = new float[TURRETS];
        final float[][] recoil = new float[TURRETS][BARRELS];
        final Vector3f target = new Vector3f();
        double holdUntil = Double.NEGATIVE_INFINITY;
        /**
         * NaN marks a fresh state, so the first update takes a zero-length step instead of a jump
         * from time zero.
         */
        double time = Double.NaN;

        Guns() {
            Arrays.fill(pitch, REST_PITCH);
        }
    }

    /** Turret state per destroyer seed. */
    private static final Map<Long, Guns> GUNS = new HashMap<>();
    /** Scratch space for the turret math (render-thread only). */
    private static final Vector3f TARGET = new Vector3f();
    private static final Vector3f AIM = new Vector3f();
    private static final Quaternionf INVERSE = new Quaternionf();

    private DestroyerTurrets() {
    }

    /** Slew every turret toward its target of the given frame. */
    static void update(long seed, @Nullable Vec3 beaconTarget, Vec3 camera, Quaternionf orientation,
                       float size, double time) {
        // State is recreated when time runs backwards by more than FORGET_TICKS, e.g. after a
        // world reload resets the clock.
        Guns guns = GUNS.get(seed);
        if (guns == null || time < guns.time - FORGET_TICKS) {
            guns = new Guns();
            GUNS.put(seed, guns);
        }
        // Time is in ticks, so dividing by 20 gives seconds; a 10-tick pause gives 0.5 s, clamped
        // to 0.25 s.
        double dt = Double.isNaN(guns.time) ? 0.0 : Mth.clamp((time - guns.time) / 20.0, 0.0, MAX_STEP_SECONDS);
        guns.time = time;
        if (beaconTarget != null) {
            TARGET.set(beaconTarget.x - camera.x, beaconTarget.y - camera.y, beaconTarget.z - camera.z);
            // Rotating by the conjugate of the ship's orientation and dividing by size puts the
            // camera-relative target into the unscaled model frame the mounts use.
            orientation.conjugate(INVERSE).transform(TARGET).div(size);
            guns.target.set(TARGET);
            // Each sighting extends tracking 40 ticks past this frame, so a beacon that flickers
            // out of the client list does not drop the aim.
            guns.holdUntil = time + HOLD_TICKS;
        }
        // Without a live or held target the turrets return to straight ahead at REST_PITCH at half
        // speed.
        boolean trigger = time < guns.holdUntil;
        float step = (float) dt;
        for (int t = 0; t < TURRETS; t++) {
            float goalYaw = 0f;
            float goalPitch = REST_PITCH;
            float speed = REST_SPEED;
            if (trigger) {
                // Direction from this turret's own mount to the target, in the ship's model frame;
                // the guns point along -Z and only tilt downward.
                AIM.set(guns.target).sub(MOUNTS[t][0], AIM_Y, MOUNTS[t][1]);
                AIM.normalize();
                // atan2 of the negated components makes yaw zero when the target lies straight
                // along -Z, matching the model's forward.
                goalYaw = (float) Mth.atan2(-AIM.x, -AIM.z);
                // Clamping -y to [0, 1] keeps pitch in [0, pi/2]: a target above the aim height
                // leaves the guns level rather than raising them.
                goalPitch = (float) Math.asin(Mth.clamp(-AIM.y, 0f, 1f));
                speed = 1f;
            }
            guns.yaw[t] = approach(guns.yaw[t], goalYaw, YAW_SPEED * speed * step, true);
            guns.pitch[t] = approach(guns.pitch[t], goalPitch, PITCH_SPEED * speed * step, false);
            for (int b = 0; b < BARRELS; b++) {
                // Recoil decays linearly; 0.035 at 0.12 per second settles in about 0.29 s.
                guns.recoil[t][b] = Math.max(0f, guns.recoil[t][b] - RECOIL_RETURN * step);
            }
        }
    }

    /** Move {@code now} toward {@code target} by at most {@code maxStep} radians (wrapped for yaw). */
    private static float approach(float now, float target, float maxStep, boolean angle) {
        // For yaw the difference is wrapped to [-180, 180) degrees so a turn from 170 to -170
        // degrees goes 20 degrees, not 340.
        float diff = target - now;
        if (angle) {
            // degrees, so the wrap matches the servo turning the short way round
            diff = Mth.wrapDegrees(diff * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD;
        }
        if (Math.abs(diff) <= maxStep) {
            // On arrival yaw is stored wrapped, keeping the stored angle bounded however many full
            // turns accumulate.
            return angle ? Mth.wrapDegrees(target * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD : target;
        }
        // Otherwise move exactly maxStep in the sign of the difference; a zero maxStep (first
        // frame) leaves the value unchanged.
        return now + Math.copySign(maxStep, diff);
    }

    /**
     * The beacon to aim at: a stuck orbital-shell beacon whose owner belongs to the destroyer with
     * this seed, picking the soonest arriving one. Null when nothing of its own is inbound.
     */
    @Nullable
    static Vec3 beaconFor(long seed, Vec3 camera, float partialTick) {
        StratagemBeaconEntity pick = null;
        for (StratagemBeaconEntity beacon : StratagemBeaconEntity.clientBeacons()) {
            if (beacon.isRemoved() || !beacon.isStuck() || !firesShells(beacon.stratagem())) {
                continue;
            }
            // Only beacons whose owner is a player mapped to this destroyer's seed count; other
            // owners' strikes are ignored.
            if (!(beacon.getOwner() instanceof Player owner) || SuperDestroyer.seedOf(owner) != seed) {
                continue;
            }
            // Ties on arrival keep the first beacon met in iteration order.
            if (pick == null || beacon.arriveAt() < pick.arriveAt()) {
                pick = beacon;
            }
        }
        // Returned camera-relative, the same convention update expects for beaconTarget.
        return pick == null ? null : pick.getPosition(partialTick).subtract(camera);
    }

    private static boolean firesShells(@Nullable Stratagem stratagem) {
        return stratagem == Stratagem.ORBITAL_PRECISION_STRIKE
                || stratagem == Stratagem.ORBITAL_120MM_BARRAGE
                || stratagem == Stratagem.ORBITAL_380MM_BARRAGE;
    }

    /** Drop state for destroyers not updated recently. */
    static void forgetStale(double time) {
        Iterator<Guns> it = GUNS.values().iterator();
        while (it.hasNext()) {
            // Written as not-less-than so a NaN time, never updated, is also dropped; absolute
            // difference removes entries both far in the past and far ahead.
            if (!(Math.abs(time - it.next().time) < FORGET_TICKS)) {
                it.remove();
            }
        }
    }

    /** A shell left this muzzle: kick its barrel back. */
    static void fired(long seed, int muzzle) {
        Guns guns = GUNS.get(seed);
        if (guns != null) {
            // Muzzles 0-3 map to barrel 0 of turrets 0-3 and 4-7 to barrel 1; e.g. muzzle 5 is
            // turret 1, barrel 1. Firing before any update finds no state and shows no recoil.
            guns.recoil[muzzle % TURRETS][(muzzle / TURRETS) % BARRELS] = RECOIL;
        }
    }

    /**
     * Render all four turrets in the ship's current model frame (call inside the same pose the
     * ship's hull part is drawn in): turret, gun and both barrels, each posed on top of the last.
     */
    static void render(PoseStack poseStack, VertexConsumer consumer, long seed, int light, int overlay,
                       float red, float green, float blue) {
        // Guns may be null for a seed never updated; the pose helpers then draw the rest pose.
        Guns guns = GUNS.get(seed);
        for (int t = 0; t < TURRETS; t++) {
            // Each turret's push/pop isolates its transforms, and the inner push per barrel keeps
            // the first barrel's offset from shifting the second.
            poseStack.pushPose();
            poseTurret(poseStack, guns, t);
            ObjParts.render(poseStack, consumer, ObjParts.SHIP_TURRET, light, overlay, red, green, blue);
            poseGun(poseStack, guns, t);
            ObjParts.render(poseStack, consumer, ObjParts.SHIP_GUN, light, overlay, red, green, blue);
            for (int b = 0; b < BARRELS; b++) {
                poseStack.pushPose();
                poseBarrel(poseStack, guns, t, b);
                ObjParts.render(poseStack, consumer, ObjParts.SHIP_BARREL, light, overlay, red, green, blue);
                poseStack.popPose();
            }
            poseStack.popPose();
        }
    }

    /**
     * Pose {@code into} a muzzle's firing point in the ship's model frame, where the matching
     * barrel model draws its mouth.
     */
    static void poseMuzzle(PoseStack into, long seed, int muzzle) {
        // Unlike render this does not push a pose, so the caller owns the stack depth and sees the
        // muzzle transform left on it.
        Guns guns = GUNS.get(seed);
        int turret = muzzle % TURRETS;
        poseTurret(into, guns, turret);
        poseGun(into, guns, turret);
        poseBarrel(into, guns, turret, (muzzle / TURRETS) % BARRELS);
        // the barrel points along -Z
        into.translate(0f, 0f, -BARREL_LENGTH);
    }

    private static void poseTurret(PoseStack into, @Nullable Guns guns, int turret) {
        // turret yaw pivots at the mount, just below the belly
        into.translate(MOUNTS[turret][0], BELLY_Y - YAW_PIVOT_DROP, MOUNTS[turret][1]);
        into.mulPose(Axis.YP.rotation(guns == null ? 0f : guns.yaw[turret]));
    }

    private static void poseGun(PoseStack into, @Nullable Guns guns, int turret) {
        // gun pitches about a pivot further down the shaft, toward the snout
        into.translate(0f, -PITCH_PIVOT_DROP, -PITCH_PIVOT_FORWARD);
        // Negated because rotating about +X by a positive angle tips -Z upward; the negation tilts
        // the barrel down for a positive pitch.
        into.mulPose(Axis.XP.rotation(-(guns == null ? REST_PITCH : guns.pitch[turret])));
    }

    private static void poseBarrel(PoseStack into, @Nullable Guns guns, int turret, int barrel) {
        // Barrel 0 sits half the spacing to -X, barrel 1 half to +X.
        float side = barrel == 0 ? -0.5f : 0.5f;
        // recoil pushes back along +Z, opposite the muzzle direction
        into.translate(side * BARREL_SPACING, 0f, guns == null ? 0f : guns.recoil[turret][barrel]);
    }
}
