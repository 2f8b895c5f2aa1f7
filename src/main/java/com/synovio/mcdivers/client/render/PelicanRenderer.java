/*
 * Draws the dropship from an animated pose sampled at a client-side time, not from the entity's
 * own position. The stack is moved from the interpolated entity position to the pose position,
 * turned by yaw and then pitched about a pivot 2.5 up. The hull and pods are drawn at one of three
 * detail tiers chosen by camera distance, and ramp, flaps, gear and bay are drawn only at the two
 * nearer tiers. Light parts go into a separate full-bright buffer, with strength from fade,
 * throttle, a blink cycle and ramp opening. Each helper adds transforms to the stack, so every
 * call is wrapped in push/pop to keep one part's transform off the next.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.synovio.mcdivers.entity.PelicanEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Renders the Pelican from its animated pose: hull, pods, ramp, flaps and landing gear, with three
 * detail tiers picked by camera distance, plus the glowing nav, engine, pod and cabin lights.
 */
public class PelicanRenderer extends EntityRenderer<PelicanEntity> {

    /**
     * Distance below 48 picks tier 0 and below 128 picks tier 1; anything farther is tier 2, for
     * example 60 gives tier 1.
     */
    private static final double FULL_DETAIL_DISTANCE = 48.0;
    private static final double FAR_DISTANCE = 128.0;
    /**
     * Pod lights are on for the first 6 ticks of every 24, a quarter of the time; for example,
     * tick 30.5 gives 6.5 in the cycle, so they are off.
     */
    private static final float BLINK_PERIOD = 24;
    private static final float BLINK_ON = 6;

    public PelicanRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius keeps the base renderer from casting a ground shadow under the ship.
        this.shadowRadius = 0;
    }

    @Override
    public void render(PelicanEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        int drawTick = entity.clientAge();
        // A negative client age means nothing is drawn this frame.
        if (drawTick < 0) return;

        // Pose time runs one tick behind the client age and is clamped at zero; age 0 with partial
        // 0.3 gives 0, and age 5 with partial 0.5 gives 4.5.
        double myTime = Math.max(0, drawTick - 1 + partialTicks);
        float alpha = entity.alpha(myTime);
        // A fully faded ship is skipped before any buffer is requested.
        if (alpha <= 0) return;
        PelicanEntity.Pose pose = entity.pose(myTime);
        Vec3 ride = new Vec3(Mth.lerp(partialTicks, entity.xo, entity.getX()),
                Mth.lerp(partialTicks, entity.yo, entity.getY()), Mth.lerp(partialTicks, entity.zo, entity.getZ()));

        // Distance is measured from the same point 2.5 above the pose position that serves as the
        // pitch pivot.
        double dist = pose.pos().add(0, 2.5, 0).distanceTo(this.entityRenderDispatcher.camera.getPosition());
        int lod = dist < FULL_DETAIL_DISTANCE ? 0 : dist < FAR_DISTANCE ? 1 : 2;

        poseStack.pushPose();
        // The animated pose is drawn relative to the entity's interpolated position.
        Vec3 off = pose.pos().subtract(ride);
        poseStack.translate(off.x, off.y, off.z);
        // Yaw 0 becomes a 180 degree turn about Y, so the model's facing is flipped relative to
        // the pose yaw.
        poseStack.mulPose(Axis.YP.rotationDegrees(180 - pose.yaw()));

        // Pitch turns about a pivot 2.5 up: move up, rotate, then move back down.
        poseStack.translate(0, 2.5F, 0);
        poseStack.mulPose(Axis.XP.rotationDegrees(pose.pitch()));
        poseStack.translate(0, -2.5F, 0);

        // While fading (alpha below 1) the hull uses the fade render type; at full opacity it uses
        // the plain hull type.
        VertexConsumer solid = buffers.getBuffer(alpha < 1 ? EagleRenderTypes.HULL_FADE : EagleRenderTypes.HULL);

        ResourceLocation fusMain = switch (lod) {
            case 0 -> ObjParts.PELICAN;
            case 1 -> ObjParts.PELICAN_LOD;
            default -> ObjParts.PELICAN_FAR;
        };
        solid(poseStack, solid, fusMain, packedLight, alpha);

        // The loop runs twice, side -1 for the left pod and +1 for the right, and the sign mirrors
        // the pod offsets.
        for (int side = -1; side <= 1; side += 2) {
            poseStack.pushPose();
            pod(poseStack, side, pose.pods());
            ResourceLocation pod = side > 0
                    ? (lod == 0 ? ObjParts.PELICAN_POD_R : lod == 1 ? ObjParts.PELICAN_POD_LOD_R : ObjParts.PELICAN_POD_FAR_R)
                    : (lod == 0 ? ObjParts.PELICAN_POD_L : lod == 1 ? ObjParts.PELICAN_POD_LOD_L : ObjParts.PELICAN_POD_FAR_L);
            solid(poseStack, solid, pod, packedLight, alpha);
            poseStack.popPose();
        }

        // The far tier draws only fuselage and pods; ramp, flaps, gear and bay start from tier 1.
        if (lod < 2) {
            poseStack.pushPose();
            ramp(poseStack, pose.ramp());
            solid(poseStack, solid, ObjParts.PELICAN_RAMP, packedLight, alpha);
            poseStack.popPose();

            for (int side = -1; side <= 1; side += 2) {
                poseStack.pushPose();
                // flap applies the ramp transform first, so the flaps move with the ramp as it
                // opens.
                flap(poseStack, side, pose.ramp());
                solid(poseStack, solid, side > 0 ? ObjParts.PELICAN_FLAP_R : ObjParts.PELICAN_FLAP_L,
                        packedLight, alpha);
                poseStack.popPose();
            }

            poseStack.pushPose();
            gear(poseStack, pose.gear());
            solid(poseStack, solid, ObjParts.PELICAN_GEAR, packedLight, alpha);
            poseStack.popPose();

            poseStack.pushPose();
            // The rear gear slides up 0.42 and back 1.4 per unit of gear; gear 1 gives an offset
            // of (0, 0.42, -1.4), and gear 0 gives none.
            poseStack.translate(0, 0.42F * pose.gear(), -1.4F * pose.gear());
            solid(poseStack, solid, ObjParts.PELICAN_REAR_GEAR, packedLight, alpha);
            poseStack.popPose();

            // The interior bay is drawn only at full detail and only once the ramp has started to
            // open.
            if (lod == 0 && pose.ramp() > 0) {
                solid(poseStack, solid, ObjParts.PELICAN_BAY, packedLight, alpha);
            }
        }

        // Lights are drawn at every tier, after all solid parts, into their own buffer.
        VertexConsumer glow = buffers.getBuffer(ObjParts.GLOW);
        glow(poseStack, glow, ObjParts.PELICAN_GLOW_NAV, alpha);
        glow(poseStack, glow, ObjParts.PELICAN_GLOW_ENGINE, alpha * pose.throttle());

        // Blinking runs on the entity tick count, not on the pose time, so it keeps going however
        // the pose is sampled.
        float blinkNow = ((entity.tickCount + partialTicks) % BLINK_PERIOD) < BLINK_ON ? 1 : 0;
        for (int side = -1; side <= 1; side += 2) {
            poseStack.pushPose();
            // Pod lights repeat the pod transform, so they follow the pods as they swing.
            pod(poseStack, side, pose.pods());
            glow(poseStack, glow, side > 0 ? ObjParts.PELICAN_GLOW_POD_R : ObjParts.PELICAN_GLOW_POD_L,
                    alpha * blinkNow);
            glow(poseStack, glow, side > 0 ? ObjParts.PELICAN_GLOW_POD_ENGINE_R
                    : ObjParts.PELICAN_GLOW_POD_ENGINE_L, alpha * pose.throttle());
            poseStack.popPose();
        }
        if (pose.ramp() > 0) {
            // Cabin light rises three times as fast as the ramp opens; ramp 0.2 gives 0.6, and
            // ramp 0.4 or more reaches the cap of 1.
            float cabinGlow = alpha * Math.min(1, pose.ramp() * 3);
            glow(poseStack, glow, ObjParts.PELICAN_GLOW_BAY, cabinGlow);
            poseStack.pushPose();
            ramp(poseStack, pose.ramp());
            glow(poseStack, glow, ObjParts.PELICAN_GLOW_RAMP, cabinGlow);
            poseStack.popPose();
        }

        // The outer push is popped before the base call, so the base renderer works in the
        // caller's frame.
        poseStack.popPose();
        super.render(entity, yaw, partialTicks, poseStack, buffers, packedLight);
    }

    /**
     * Solid parts are drawn with a white tint, so only the alpha changes them.
     */
    private static void solid(PoseStack ps, VertexConsumer buffer, ResourceLocation part, int light,
                              float alpha) {
        ObjParts.render(ps, buffer, part, light, OverlayTexture.NO_OVERLAY, 1, 1, 1, alpha);
    }

    private static void glow(PoseStack ps, VertexConsumer glow, ResourceLocation part, float a) {
        // The factor is passed as all three colour channels, so a dim light is drawn darker rather
        // than more transparent; factors of zero or less skip the draw.
        if (a > 0) ObjParts.render(ps, glow, part, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, a, a, a);
    }

    /**
     * The pod hinges at (±3.522, 2.693, 0.642). At swing 1 the X turn is zero and the two Z turns
     * of side*19 cancel, leaving the modelled pose. At swing 0 the pod is tilted -side*19 about Z
     * and then turned -90 about X.
     */
    private static void pod(PoseStack ps, int side, float swing) {
        ps.translate(side * 3.522F, 2.693F, 0.642F);
        ps.mulPose(Axis.ZP.rotationDegrees(side * 19 * swing));
        ps.mulPose(Axis.XP.rotationDegrees(90 * (swing - 1)));
        ps.mulPose(Axis.ZP.rotationDegrees(-side * 19));
    }

    /**
     * The ramp hinges at (0, 0.536, 1.998); open 1 gives no rotation, and open 0 turns it -65.227
     * degrees about X.
     */
    private static void ramp(PoseStack ps, float open) {
        ps.translate(0, 0.536F, 1.998F);
        ps.mulPose(Axis.XP.rotationDegrees(65.227F * (open - 1)));
    }

    /**
     * The flap angle is side*200*(1-open) degrees about a fixed tilted axis, so at open 1 the
     * flaps lie flat on the ramp, and at open 0 each is turned 200 degrees in opposite directions.
     */
    private static void flap(PoseStack ps, int side, float open) {
        ramp(ps, open);
        ps.translate(side * 1.091F, -0.16100001F, 0.9150001F);
        ps.mulPose(new Quaternionf().rotationAxis(side * 200F * (1 - open)
                * Mth.DEG_TO_RAD, 0, -0.18120573F, 0.9834452F));
    }

    /**
     * The nose gear sits at height 1.132 when retracted and rises by 0.7 to 1.832 at full
     * extension.
     */
    private static void gear(PoseStack ps, float extend) {
        ps.translate(0, 1.132F + 0.7F * extend, -3.103F);
    }

    @Override
    public boolean shouldRender(PelicanEntity entity, Frustum frustum,
                                double x, double y, double z) {
        // The culling box is grown by 10 blocks each way because the drawn pose can sit away from
        // the entity's own box.
        return entity.shouldRender(x, y, z) && frustum.isVisible(entity.getBoundingBox().inflate(10));
    }

    @Override
    public ResourceLocation getTextureLocation(PelicanEntity entity) {
        // The block atlas is reported here, while the parts themselves are drawn through the
        // render types requested above.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
