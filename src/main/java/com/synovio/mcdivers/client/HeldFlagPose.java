package com.synovio.mcdivers.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synovio.mcdivers.client.render.HeldFlagRenderer;
import com.synovio.mcdivers.item.OneTrueFlagItem;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Posing of the held One True Flag: a carry pose, a thrust animation blending through an aim and a
 * push pose, and a wave while the item is in use, eased in on use and out after release.
 */
public final class HeldFlagPose {
    /** Arm angles in degrees ({@code pitch}, {@code elevation}, {@code lean}), lateral
     * {@code slide} and forward {@code lunge} offsets, the {@code aim}, {@code push} and
     * {@code wave} blend weights, and the current wave {@code sweep} phase. */
    public record Pose(float pitch, float elevation, float lean, float slide, float lunge, float aim, float push,
            float wave, float sweep) {
    }

    /** Default carry pose. */
    private static final Pose CARRY = new Pose(30.0F, 60.0F, 12.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

    /** Pose at the aim peak of a thrust. */
    private static final Pose AIM = new Pose(70.0F, 8.0F, 4.0F, -0.25F, -1.0F, 1.0F, 0.0F, 0.0F, 0.0F);

    /** Pose at the push peak of a thrust. */
    private static final Pose PUSH = new Pose(90.0F, 6.0F, 1.0F, 0.55F, 3.0F, 1.0F, 1.0F, 0.0F, 0.0F);

    /** Wave target: pitch and elevation in degrees, and the lean amplitude of the sweep. */
    private static final float WAVE_PITCH = 150.0F;
    private static final float WAVE_ELEVATION = 80.0F;
    private static final float WAVE_SWEEP = 32.0F;
    /** Elevation bounce at twice the sweep frequency, in degrees. */
    private static final float WAVE_DIP = 8.0F;
    /** Sweep frequency in cycles per second. */
    private static final float WAVE_RATE = 0.9F;
    /** Thrust animation duration in ticks. */
    private static final float THRUST_TICKS = 10.0F;

    /** First-person base offsets for the carry, aim and push poses. */
    private static final Vector3f FP_CARRY_BASE = new Vector3f(0.8F, -1.0F, -0.7F);
    private static final Vector3f FP_AIM_BASE = new Vector3f(0.5F, -0.62F, -0.5F);
    private static final Vector3f FP_PUSH_BASE = new Vector3f(0.4F, -0.5F, -0.95F);
    /** First-person carry elevation and lean in degrees. */
    private static final float FP_ELEVATION = 60.0F;
    private static final float FP_LEAN = 22.0F;
    /** Point the first-person flag turns towards while aiming. */
    private static final Vector3f FP_CROSSHAIR = new Vector3f(0.0F, -0.05F, -4.0F);
    /** Wave transitions: lift fast off the carry, settle a little slower back to it. */
    private static final float WAVE_RAISE_TICKS = 8.0F;
    private static final float WAVE_LOWER_TICKS = 14.0F;

    private static final Map<LivingEntity, Float> THRUSTS = new WeakHashMap<>();
    private static final Map<LivingEntity, float[]> WAVES = new WeakHashMap<>();

    private HeldFlagPose() {
    }

    /** Current pose for a humanoid holding a One True Flag. */
    public static Pose pose(LivingEntity holder, float partialTick) {
        float now = holder.tickCount + partialTick;
        var thrust = THRUSTS.get(holder);
        // With no thrust recorded, u is 1, which both profiles treat as outside the thrust, so the
        // pose is pure carry.
        float u = thrust == null ? 1.0F : (now - thrust) / THRUST_TICKS;
        float aim = aimProfile(u);
        float push = pushProfile(u);
        float pitch = blend(CARRY.pitch, AIM.pitch, PUSH.pitch, aim, push);
        float elevation = blend(CARRY.elevation, AIM.elevation, PUSH.elevation, aim, push);
        float lean = blend(CARRY.lean, AIM.lean, PUSH.lean, aim, push);
        float slide = blend(CARRY.slide, AIM.slide, PUSH.slide, aim, push);
        float lunge = blend(CARRY.lunge, AIM.lunge, PUSH.lunge, aim, push);
        // Wave: eased lift while the item is used, eased settle after release.
        float w = wave(holder, partialTick);
        // tickCount is in ticks, and there are 20 per second, so the sweep advances 0.9 full
        // cycles per second.
        float sweep = now / 20.0F * Mth.TWO_PI * WAVE_RATE;
        if (w > 0.0F) {
            // Each wave target is approached by the fraction w from the thrust-blended value, so a
            // wave during a thrust overrides it smoothly.
            pitch += (WAVE_PITCH - pitch) * w;
            elevation += (WAVE_ELEVATION + WAVE_DIP * Mth.sin(2.0F * sweep) - elevation) * w;
            lean += (WAVE_SWEEP * Mth.sin(sweep) - lean) * w;
        }
        return new Pose(pitch, elevation, lean, slide, lunge, aim, push, w, sweep);
    }

    /** The default carry pose. */
    public static Pose carry() {
        return CARRY;
    }

    private static float blend(float carry, float aim, float push, float aimK, float pushK) {
        // The push term is layered on top of the aim term. At aimK 1 and pushK 1 the result is
        // exactly the push value. PUSH.aim is 1 for this reason, since push never occurs without
        // aim.
        return carry + (aim - carry) * aimK + (push - aim) * pushK;
    }

    /** Aim weight over the thrust: quick rise, hold, then ease back down. Zero outside the thrust. */
    private static float aimProfile(float u) {
        if (u <= 0.0F || u >= 1.0F) {
            return 0.0F;
        }
        // Aim reaches full weight by u 0.12 and holds there until 0.4. The constant 1.0 falls from
        // 0.4 to 1, while the 0.4 branch both starts at 1 and ends at 0 at u 1, so aim still goes
        // 0 to 1 to 0 without a jump.
        return u < 0.4F ? smoothstep(u / 0.12F) : 1.0F - smoothstep((u - 0.4F) / 0.6F);
    }

    /** Push weight over the thrust: delayed cubic rise, hold, then ease back down. Zero outside the thrust. */
    private static float pushProfile(float u) {
        if (u <= 0.1F || u >= 1.0F) {
            return 0.0F;
        }
        if (u < 0.4F) {
            // Push starts at u 0.1 and reaches full weight at u 0.24 with an ease-out cubic. At u
            // 0.17, x is 0.5, giving 0.875.
            float x = Math.min(1.0F, (u - 0.1F) / 0.14F);
            return 1.0F - (1.0F - x) * (1.0F - x) * (1.0F - x);
        }
        return 1.0F - smoothstep((u - 0.4F) / 0.6F);
    }

    /** Current wave blend: 0 carry, 1 full sway. */
    private static float wave(LivingEntity holder, float partialTick) {
        if (holder.isUsingItem() && holder.getUseItem().getItem() instanceof OneTrueFlagItem) {
            // The raise is driven by use time, so it completes 8 ticks after use starts even if it
            // began before this entity was first posed.
            float raised = smoothstep((holder.getTicksUsingItem() + partialTick) / WAVE_RAISE_TICKS);
            // The time and the reached height are recorded each frame, so the settle starts from
            // wherever the raise got to.
            WAVES.put(holder, new float[] { holder.tickCount + partialTick, raised });
            return raised;
        }
        float[] last = WAVES.get(holder);
        if (last == null) {
            return 0.0F;
        }
        float since = holder.tickCount + partialTick - last[0];
        // A negative value means tickCount went backwards, for example when an entity is
        // recreated. Clearing the entry avoids a stale wave.
        if (since >= WAVE_LOWER_TICKS || since < 0.0F) {
            WAVES.remove(holder);
            return 0.0F;
        }
        return last[1] * (1.0F - smoothstep(since / WAVE_LOWER_TICKS));
    }

    /** First-person hold for a pose: the base offset blended from carry through aim and push, and
     * the pole direction from elevation and lean, turned towards the crosshair while aiming.
     *
     * @param mirror  multiplier for the x components, -1 to mirror for the other hand.
     * @param base    receives the position offset.
     * @param aimDir  receives the normalized pole direction.
     */
    public static void firstPerson(Pose pose, float mirror, Vector3f base, Vector3f aimDir) {
        float w = pose.wave();
        float elevation = FP_ELEVATION;
        float lean = FP_LEAN;
        base.set(FP_CARRY_BASE);
        if (w > 0.0F) {
            elevation += (WAVE_ELEVATION + WAVE_DIP * Mth.sin(2.0F * pose.sweep()) - elevation) * w;
            lean += (WAVE_SWEEP * Mth.sin(pose.sweep()) - lean) * w;
            // The base is lerped before the aim and push offsets are added, so waving moves only
            // the carry position.
            base.lerp(new Vector3f(0.45F, -0.95F, -0.75F), w);
        }
        float e = elevation * Mth.DEG_TO_RAD;
        float l = lean * Mth.DEG_TO_RAD;
        // An elevation of 0 points the pole straight forward, along -Z. An elevation of 90 points
        // it straight up, with lean tilting it sideways.
        aimDir.set(Mth.sin(l) * Mth.sin(e), Mth.cos(l) * Mth.sin(e), -Mth.cos(e));
        base.add(new Vector3f(FP_AIM_BASE).sub(FP_CARRY_BASE).mul(pose.aim()))
                .add(new Vector3f(FP_PUSH_BASE).sub(FP_AIM_BASE).mul(pose.push()));
        var toCrosshair = new Vector3f(FP_CROSSHAIR).sub(base).normalize();
        // At full aim the pole points exactly at the crosshair point 4 blocks ahead.
        aimDir.lerp(toCrosshair, pose.aim()).normalize();
        // Mirroring is applied last, after the crosshair turn, because FP_CROSSHAIR lies on the
        // centre line and so mirrors onto itself.
        base.x *= mirror;
        aimDir.x *= mirror;
    }

    private static float smoothstep(float x) {
        float t = Mth.clamp(x, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /** The arm pose reported while holding the flag. */
    public static final HumanoidModel.ArmPose ARM_POSE = FlagArmPoseProxy.ONE_TRUE_FLAG.getValue();

    /** Applies the flag pose to the holding arm of a vanilla-posed humanoid model, keeping a
     * damped share of the vanilla swing. */
    public static void transform(HumanoidModel<?> model, LivingEntity holder, HumanoidArm arm) {
        var pose = pose(holder, ClientTime.partialTick());
        ModelPart limb = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        // Only 15% of the vanilla arm swing survives, so walking barely rocks the flag.
        var rotation = armRotation(pose, limb.xRot * 0.15F, arm == HumanoidArm.LEFT);
        var euler = rotation.getEulerAnglesZYX(new Vector3f());
        limb.xRot = euler.x();
        limb.yRot = euler.y();
        limb.zRot = euler.z();
        limb.z -= pose.lunge();
    }

    /** Arm rotation: swing minus pitch about X, then half the lean about Z, mirrored for the left arm. */
    public static Quaternionf armRotation(Pose pose, float swing, boolean leftHand) {
        return new Quaternionf()
                .rotateX(swing - pose.pitch() * Mth.DEG_TO_RAD)
                .rotateZ((leftHand ? -0.5F : 0.5F) * pose.lean() * Mth.DEG_TO_RAD);
    }

    /** Client extensions for the held flag: custom renderer, arm pose and equip offset. */
    public static final IClientItemExtensions EXTENSIONS = new IClientItemExtensions() {
        @Override
        public BlockEntityWithoutLevelRenderer getCustomRenderer() {
            return HeldFlagRenderer.instance();
        }

        @Override
        public HumanoidModel.ArmPose getArmPose(LivingEntity holder, InteractionHand hand, ItemStack stack) {
            return ARM_POSE;
        }

        @Override
        public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer holder, HumanoidArm arm,
                ItemStack stack, float partialTick, float equipProgress, float swingProgress) {
            // Returning true tells the caller this method fully handles the hand transform. The
            // translation only lowers the item as it equips.
            poseStack.translate(0.0F, -0.6F * equipProgress, 0.0F);
            return true;
        }
    };

    /** Starts the thrust animation for the holder. */
    public static void thrust(LivingEntity holder) {
        // Calling this again restarts the thrust. Entries are weak keys, so despawned entities do
        // not hold memory.
        THRUSTS.put(holder, (float) holder.tickCount);
    }

}
