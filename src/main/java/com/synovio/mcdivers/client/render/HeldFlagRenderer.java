package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synovio.mcdivers.client.ClientTime;
import com.synovio.mcdivers.client.FlagCloth;
import com.synovio.mcdivers.client.FlagWind;
import com.synovio.mcdivers.client.HeldFlagPose;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a spear carried as a flag: the pole, and for a held spear the cloth.
 *
 * Only the held display contexts (first or third person, either hand) are
 * drawn; every other context draws nothing here.
 *
 * The cloth is simulated in the world frame, anchored at the camera position,
 * and brought back into the held pole's frame for drawing.
 */
public final class HeldFlagRenderer extends BlockEntityWithoutLevelRenderer {

    /** Distance from the hand back to the pole's base along its axis, before the pose's slide. */
    private static final float GRIP = 0.12F;

    /**
     * Past this camera distance the cloth is simulated and drawn at the
     * lower level of detail.
     */
    private static final double LOD_DISTANCE = 32.0;

    /**
     * The cloth is only stepped while the pole's base is within this distance
     * of the bearer's middle (of the camera in first person).
     */
    private static final double MAIN_PASS_DISTANCE = 4.0;

    /** A gap between steps longer than this, in seconds, restarts the cloth. */
    private static final double STALE = 0.5;

    /**
     * Created lazily on first use, since the constructor reads the block entity dispatcher and
     * entity models from the running client.
     */
    private static @Nullable HeldFlagRenderer instance;

    /**
     * The camera's view rotation, built from the roll, pitch and yaw of the
     * camera-angles event. First-person cloth is simulated in the world frame
     * and turned back through it.
     */
    private static final Matrix4f VIEW_ROTATION = new Matrix4f();

    /** Camera world position captured alongside; the cloth's absolute anchor. */
    private static Vec3 cameraPosition = Vec3.ZERO;

    /** The entity whose pass is drawing now; the first-person hand is drawn with none. */
    private static @Nullable LivingEntity drawing;

    // Weak keys, so a bearer that goes away drops its simulation.
    private final Map<LivingEntity, Held> thirdPerson = new WeakHashMap<>();
    /**
     * Kept apart from the third-person map so the player's own cloth in the hand view and as seen
     * in third person never share one simulation.
     */
    private final Map<LivingEntity, Held> firstPerson = new WeakHashMap<>();
    private final ClothMesh mesh = new ClothMesh();

    /** One bearer's simulation. */
    private static final class Held {
        FlagCloth cloth;
        final long seed;
        /** Transform from the cloth's output space into the held-pole frame. */
        final Matrix4f poleFromCloth = new Matrix4f();
        boolean drawn;
        /** Game time of the last step in seconds; negative until stepped, for the staleness test. */
        double time = -1.0;

        /**
         * Seeded from the entity id, so a restarted cloth for the same bearer starts from the same
         * state.
         */
        Held(long seed) {
            this.seed = seed;
            this.cloth = new FlagCloth(FlagSpear.SHAPE, seed);
        }
    }

    private HeldFlagRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    public static HeldFlagRenderer instance() {
        if (instance == null) instance = new HeldFlagRenderer();
        return instance;
    }

    /**
     * Captures the camera's roll / pitch / yaw and position for the frame.
     */
    public static void captureCamera(ViewportEvent.ComputeCameraAngles event) {
        // Z, then X, then Y in this order; the yaw gets 180 degrees added before the turn, and
        // reordering the rotations changes the frame the first-person cloth is simulated in.
        VIEW_ROTATION.rotationZ(event.getRoll() * Mth.DEG_TO_RAD)
                .rotateX(event.getPitch() * Mth.DEG_TO_RAD)
                .rotateY((event.getYaw() + 180.0F) * Mth.DEG_TO_RAD);
        // Read each frame before drawing; until the first camera-angles event this stays at the
        // origin.
        cameraPosition = event.getCamera().getPosition();
    }

    /** Bracket an entity's render so the held item can find its bearer. */
    public static void beginEntity(LivingEntity entity) {
        // Must be paired with endEntity, or a later first-person-less render would pick up a stale
        // bearer.
        drawing = entity;
    }

    public static void endEntity() {
        drawing = null;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Minecraft mc = Minecraft.getInstance();
        boolean firstPerson = displayContext.firstPerson();
        boolean leftHand = displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        // Held carriage only.
        if (!firstPerson && !leftHand && displayContext != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) return;

        // In third person with no bracketed entity, the bearer is null: the pole is drawn from the
        // carry pose and no cloth is made.
        LivingEntity bearer = firstPerson ? mc.player : drawing;
        float tick = ClientTime.partialTick();
        HeldFlagPose.Pose pose = bearer != null
                ? HeldFlagPose.pose(bearer, tick) : HeldFlagPose.carry();
        float mirror = leftHand ? -1.0F : 1.0F;

        Vector3f base = new Vector3f(), forward = new Vector3f();
        poseStack.pushPose();
        // Moves to the middle of the unit item block before laying out the pole.
        poseStack.translate(0.5F, 0.5F, 0.5F);

        if (firstPerson) {
            HeldFlagPose.firstPerson(pose, mirror, base, forward);
        } else {
            // Pole direction from the pose's elevation and lean, in the body frame.
            float elevation = pose.elevation() * Mth.DEG_TO_RAD;
            float lean = pose.lean() * Mth.DEG_TO_RAD;
            Vector3f local = new Vector3f(-mirror * Mth.sin(elevation) * Mth.sin(lean),
                    -Mth.sin(elevation) * Mth.cos(lean), -Mth.cos(elevation));
            // undo the arm's rotation so the pole keeps the pose's direction
            Vector3f actual = local.rotate(armRotation(bearer, leftHand, pose).conjugate());
            // Swaps the y and z components and negates all three to go from the arm's model-part
            // axes into the item frame.
            forward.set(-actual.x, -actual.z, -actual.y).normalize();
            // divide out the hand transform's scale
            float hand = poseStack.last().pose().getScale(new Vector3f()).x();
            // The pole length and grip are in blocks, so the hand's scale is divided out; this
            // reads only the x scale and so assumes uniform scale.
            poseStack.scale(1.0F / hand, 1.0F / hand, 1.0F / hand);
            // The base sits GRIP minus the pose's slide behind the hand, along the pole; a slide
            // larger than GRIP puts it in front.
            base.set(forward).mul(-(GRIP - pose.slide()));
        }

        FlagSpear.draw(poseStack, buffers, packedLight, base, forward);
        if (bearer != null && mc.level != null) {
            // Move to the pole's base and hang the cloth from there.
            poseStack.translate(base.x(), base.y(), base.z());
            cloth(mc.level, bearer, firstPerson, poseStack.last().pose(), forward,
                    levelRotation(), buffers, packedLight, tick);
        }
        poseStack.popPose();
    }

    /**
     * The carrying arm's rotation, Z·Y·X as the model part applies it. Read off
     * the renderer's model when it is humanoid, taken from the pose otherwise.
     */
    private static Quaternionf armRotation(@Nullable LivingEntity bearer, boolean leftHand, HeldFlagPose.Pose pose) {
        if (bearer != null && Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(bearer)
                instanceof LivingEntityRenderer<?, ?> renderer
                && renderer.getModel() instanceof HumanoidModel<?> model) {
            ModelPart arm = leftHand ? model.leftArm : model.rightArm;
            // Built as Z·Y·X so it matches the order the model part applies zRot, yRot and xRot.
            return new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot);
        }
        return HeldFlagPose.armRotation(pose, 0.0F, leftHand);
    }

    /**
     * Simulate and draw one cloth. The simulation runs on the level's game
     * time while the pole is near its bearer; the last simulated state is
     * drawn otherwise.
     */
    private void cloth(Level level, LivingEntity bearer, boolean self, Matrix4f pose,
            Vector3f forward, Matrix4f thirdPersonView, MultiBufferSource buffers, int packedLight, float tick) {
        // A new simulation is made on first sight of a bearer in each person view.
        Held held = (self ? firstPerson : thirdPerson).computeIfAbsent(bearer, b -> new Held(b.getId()));

        Matrix4f vr = self ? VIEW_ROTATION : thirdPersonView;
        // vr is a pure rotation, so its transpose is its inverse.
        Matrix4f worldToCloth = new Matrix4f(vr).transpose();

        // pole base and direction in the world frame, relative to the camera
        Vector3f gripLocal = pose.transformPosition(new Vector3f(), new Vector3f());
        Vector3f grip = worldToCloth.transformPosition(gripLocal, new Vector3f());
        Vector3f dir = pose.transformDirection(new Vector3f(forward), new Vector3f());
        worldToCloth.transformDirection(dir, dir).normalize();

        Vec3 cam = cameraPosition;
        double ox = cam.x + grip.x, oy = cam.y + grip.y, oz = cam.z + grip.z;
        Vec3 at = self ? cam : bearer.getPosition(tick).add(0.0, bearer.getBbHeight() * 0.5, 0.0);
        double distanceSqr = cam.distanceToSqr(bearer.getPosition(tick));
        // 1024 is 32 squared, the LOD distance; the flag passed to the simulation and the draw
        // detail switch together.
        boolean far = distanceSqr > 1024.0D;

        // Stepping is skipped when the base is more than four blocks from the bearer's middle; the
        // last state is then drawn without advancing.
        if (at.distanceToSqr(ox, oy, oz) < MAIN_PASS_DISTANCE * MAIN_PASS_DISTANCE) {
            double ticks = level.getGameTime() + tick;
            // Twenty game ticks per second, so now is in seconds and comparable with STALE.
            double now = ticks / 20.0;
            // Time going backwards also restarts the cloth, as when the level's game time is
            // reset; the first step always restarts since time starts at -1.
            if (now - held.time > STALE || now < held.time) {
                // a long gap or time running backwards restarts the cloth
                held.cloth = new FlagCloth(FlagSpear.SHAPE, held.seed);
            }
            // Held.time is set only here, so a cloth that stays out of range keeps its old time
            // and restarts when it comes back.
            held.time = now;

            FlagCloth cloth = held.cloth;
            cloth.setPole(ox, oy, oz, dir.x, dir.y, dir.z);
            // the bearer's body, so the cloth does not pass through it
            cloth.setSpheres(spheres(bearer, self, cam, tick), 2);

            // wind is sampled 1.8 blocks up the pole
            BlockPos sample = BlockPos.containing(ox + dir.x * 1.8, oy + dir.y * 1.8, oz + dir.z * 1.8);
            cloth.advance(now, FlagWind.naturalDirection(level, ticks),
                    FlagWind.naturalAt(level, sample, ticks, tick), far);

            // cloth output → world relative to the camera → held-pole frame
            held.poleFromCloth.set(pose).invertAffine().mul(vr)
                    .translate((float) (cloth.originX() - cam.x),
                               (float) (cloth.originY() - cam.y),
                               (float) (cloth.originZ() - cam.z));
            // A held entry never stepped stays undrawn, so no cloth appears before its first
            // in-range step.
            held.drawn = true;
        }

        if (held.drawn) {
            mesh.draw(new Matrix4f(pose).mul(held.poleFromCloth), buffers.getBuffer(FlagRenderTypes.cloth(FlagSpear.DESIGN)),
                    packedLight, held.cloth, ClothMesh.Detail.at(distanceSqr, LOD_DISTANCE));
        }
    }

    /** The frame the third-person cloth is simulated in; the identity. */
    private static Matrix4f levelRotation() {
        return IDENTITY;
    }

    /**
     * The bearer's body as two (x, y, z, radius) spheres in world space, head
     * and torso, scaled with the bearer's height. First person puts the head
     * at the camera.
     */
    private static double[] spheres(LivingEntity bearer, boolean self, Vec3 cam, float tick) {
        Vec3 feet = bearer.getPosition(tick);
        double height = bearer.getBbHeight();
        double s = height / 1.8;
        Vec3 head = self ? cam : feet.add(0.0, height * 0.91, 0.0);
        // For a 1.8-tall bearer the scale is 1 and the head sphere sits 1.64 up with radius 0.33;
        // for a 0.9-tall bearer both heights and radii halve.
        return new double[] {head.x, head.y, head.z, 0.33 * s,
                feet.x, feet.y + height * 0.64, feet.z, 0.30 * s};
    }

    private static final Matrix4f IDENTITY = new Matrix4f();
}
