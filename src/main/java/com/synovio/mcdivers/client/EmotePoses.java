package com.synovio.mcdivers.client;

import com.synovio.mcdivers.emote.Emote;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Arm poses for the emotes, written onto the humanoid model's arm and head parts directly,
 * so the pose applies wherever these models render: players and the SeafTrooper.
 */
public final class EmotePoses {
    /**
     * Shoulder angles in radians, as the model parts store them.
     */
    private static final float SALUTE_ARM_X = -0.35F;
    private static final float SALUTE_ARM_Z = 1.72F;
    private static final float SALUTE_ELBOW = 1.6F;
    /** Salute arm without an elbow bend, used when the chest armour keeps the arm straight. */
    private static final float STRAIGHT_ARM_X = -0.25F;
    private static final float STRAIGHT_ARM_Z = 2.75F;
    /**
     * SALUTE_IN, SALUTE_OUT, HUG_IN and HUG_OUT are ramp lengths in ticks.
     */
    private static final float SALUTE_IN = 5F;
    private static final float SALUTE_OUT = 10F;
    private static final float HUG_IN = 6F;
    private static final float HUG_OUT = 8F;
    /** Ticks a dismissed emote takes to lower the arms. */
    public static final float FADE_OUT = 5F;

    // Hug arms: the leader reaches over, the other under.
    private static final float HUG_OVER_X = -1.85F;
    private static final float HUG_OVER_Y = 0.3F;
    private static final float HUG_UNDER_X = -1.25F;
    private static final float HUG_UNDER_Y = 0.45F;
    /** Head turn during a hug (0.35 rad, about 20°); the leader turns one way, the other the opposite. */
    private static final float HUG_HEAD_TURN = 0.35F;
    /** Age at which an earlier pose is sampled when blending away from it. */
    private static final float HOLD_AGE = 20F;

    /** HUG_WAIT: both arms held forward and spread open. */
    private static final float OPEN_X = -1.15F;
    private static final float OPEN_Y = 0.6F;
    private static final float OPEN_Z = 0.1F;

    private EmotePoses() {
    }

    /** One pose endpoint: shoulder angles for each arm, the head's turn, and the forearm bend. */
    private record Target(float rx, float ry, float rz, float lx, float ly, float lz, float headTurn, float elbow) {
        Target lerp(Target to, float t) {
            return new Target(
                    Mth.lerp(t, rx, to.rx), Mth.lerp(t, ry, to.ry), Mth.lerp(t, rz, to.rz),
                    Mth.lerp(t, lx, to.lx), Mth.lerp(t, ly, to.ly), Mth.lerp(t, lz, to.lz),
                    Mth.lerp(t, headTurn, to.headTurn), Mth.lerp(t, elbow, to.elbow));
        }
    }

    /**
     * Write the pose and return the forearm elbow bend (0 = outstretched, &gt; 0 = bent) for the
     * item layer. A dismissed emote fades out from its held pose, and an emote following another
     * eases from the previous pose into the new one. Call AFTER the model's {@code setupAnim} has run.
     */
    public static float apply(HumanoidModel<?> model, Emote emote, float age, boolean leads, Emote previous, float fade, boolean straight) {
        float weight;
        Target target;
        if (emote == Emote.NONE) {
            if (previous == Emote.NONE) {
                return 0F;
            }
            target = target(previous, HOLD_AGE, leads, straight);  // the previous pose comes back down...
            // Example: fade 0.8 at age 2.5 of 5 gives 0.8 × 0.5 = 0.4.
            weight = fade * (1F - smoothstep(age / FADE_OUT));    // ...from where its arms stood
        } else {
            target = target(emote, age, leads, straight);
            weight = weight(emote, age);

            // Ease from the previous pose into the new one.
            if (previous != Emote.NONE && age < in(emote)) {
                // Full weight during the handover, so the model never dips toward rest between the
                // two poses.
                target = target(previous, HOLD_AGE, leads, straight).lerp(target, smoothstep(age / in(emote)));
                weight = 1F;
            }
        }
        if (weight <= 0F) {
            return 0F;
        }
        set(model.rightArm, target.rx, target.ry, target.rz, weight);
        set(model.leftArm, target.lx, target.ly, target.lz, weight);
        // Added on top of the head yaw already set by setupAnim, not replacing it.
        model.head.yRot += target.headTurn * weight;
        // The hat layer copies the head, or it would not turn with it.
        model.hat.copyFrom(model.head);
        return target.elbow * weight;
    }

    /**
     * How strongly a pose holds: its in/hold/out window.
     * Public so the held hug can mirror the fade rate for its body offset.
     */
    public static float weight(Emote emote, float age) {
        if (emote == Emote.NONE || age < 0F) {
            return 0F;
        }
        float out = switch (emote) {
            case SALUTE -> SALUTE_OUT;
            case HUG, HUG_WAIT -> HUG_OUT;
            default -> 1F;
        };
        // Example, SALUTE with ticks 40: rises over ages 0–5, holds, falls over 30–40. Any emote
        // other than SALUTE, HUG and HUG_WAIT gets a 1-tick fall and the HUG ramp-in.
        return smoothstep(age / in(emote)) * (1F - smoothstep((age - (emote.ticks - out)) / out));
    }

    private static float in(Emote emote) {
        // Every emote but SALUTE ramps in over HUG_IN.
        return emote == Emote.SALUTE ? SALUTE_IN : HUG_IN;
    }

    private static Target target(Emote emote, float age, boolean leads, boolean straight) {
        return switch (emote) {
            case SALUTE -> straight
                    ? new Target(STRAIGHT_ARM_X, 0F, STRAIGHT_ARM_Z, 0F, 0F, -0.05F, 0F, 0F)
                    : new Target(SALUTE_ARM_X, 0F, SALUTE_ARM_Z, 0F, 0F, -0.05F, 0F, SALUTE_ELBOW);
            case HUG -> {
                float x = leads ? HUG_OVER_X : HUG_UNDER_X;
                float y = leads ? HUG_OVER_Y : HUG_UNDER_Y;
                yield new Target(x, -y, 0F, x, y, 0F, leads ? HUG_HEAD_TURN : -HUG_HEAD_TURN, 0F);
            }
            // Both arms forward, mirrored to either side.
            case HUG_WAIT -> new Target(OPEN_X, OPEN_Y, OPEN_Z, OPEN_X, -OPEN_Y, -OPEN_Z, 0F, 0F);
            // Rest pose, used for emotes without arm angles.
            default -> new Target(0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F);
        };
    }

    private static void set(ModelPart part, float x, float y, float z, float weight) {
        // Blends from the angles setupAnim wrote, so weight 0 leaves vanilla's pose untouched.
        part.xRot = Mth.lerp(weight, part.xRot, x);
        part.yRot = Mth.lerp(weight, part.yRot, y);
        part.zRot = Mth.lerp(weight, part.zRot, z);
    }

    /** {@code smoothstep} for the pose tweens: clamped to 0..1, with a zero slope at both ends. */
    private static float smoothstep(float x) {
        float t = Mth.clamp(x, 0F, 1F);
        return t * t * (3F - 2F * t);
    }
}
