package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.synovio.mcdivers.entity.SentryGeometry;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Assembly of the pod from its pieces. */
public final class HellpodModel {

    private HellpodModel() {}

    /**
     * @param rotationDeg heading, yaw-degrees
     * @param doorsOpen door opening, scaling the doors' swing
     * @param mountRise upward offset of the mounted part, blocks
     * @param mount the mounted part to draw
     */
    public static void render(PoseStack p, VertexConsumer builder, float rotationDeg, float doorsOpen,
                              float mountRise, ResourceLocation mount, boolean farAway, int light) {
        p.pushPose();
        // Subtracting the heading from 180 turns the model to face the heading, with the model's
        // front along negative Z.
        p.mulPose(Axis.YP.rotationDegrees(180.0F - rotationDeg));
        ObjParts.render(p, builder, farAway ? ObjParts.POD_LOD : ObjParts.POD, light, OverlayTexture.NO_OVERLAY);

        // Each door sits at its angle around the pod and swings out about its hinge.
        for (float angle : SentryGeometry.DOOR_ANGLES) {
            float rad = angle * Mth.DEG_TO_RAD;
            p.pushPose();
            // Each door hinge sits 0.64 out from the axis at its angle and 0.51 up; a door at
            // angle 0 lies toward negative Z.
            p.translate(0.64 * Mth.sin(rad), 0.51, -0.64 * Mth.cos(rad));
            p.mulPose(Axis.YP.rotationDegrees(180.0F - angle));
            // A doorsOpen of 1 swings the door 188.533 degrees, a little past flat; 0 leaves it
            // closed.
            p.mulPose(Axis.XP.rotationDegrees(188.533F * doorsOpen));
            ObjParts.render(p, builder, farAway ? ObjParts.DOOR_LOD : ObjParts.DOOR, light, OverlayTexture.NO_OVERLAY);
            p.popPose();
        }

        // Applied after the doors' push and pop, so only the mounted part rises.
        p.translate(0.0F, mountRise, 0.0F);
        ObjParts.render(p, builder, mount, light, OverlayTexture.NO_OVERLAY);
        p.popPose();
    }
}
