/*
 * Draws a stratagem beacon as a fullbright spinning model and, while it is stuck, a beam column
 * 192 blocks tall. Each frame it interpolates between the entity's previous and current spin
 * quaternions into one reused scratch quaternion, so the entity must keep both updated.
 * shouldRender stretches the visibility box upward by the beam height, so the column is still
 * drawn when the beacon itself is off screen.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synovio.mcdivers.client.model.ModModels;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.stratagem.Stratagem;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;

/**
 * Renders the beacon: the baked model, fullbright and spinning with
 * {@code spin*}, and for stuck beacons the {@link Beams} column upward.
 */
public class StratagemBeaconRenderer extends EntityRenderer<StratagemBeaconEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("mcdivers", "textures/entity/stratagem_beacon.png");
    /** Column height in blocks. */
    private static final int BEAM_HEIGHT = 192;

    /**
     * Baked once from ModModels.BEACON in the constructor and reused for every beacon.
     */
    private final ModelPart model;
    /** Scratch quaternion reused every frame. */
    private final Quaternionf spin = new Quaternionf();

    public StratagemBeaconRenderer(EntityRendererProvider.Context context) {
        super(context);
        model = context.bakeLayer(ModModels.BEACON);
    }

    @Override
    public void render(StratagemBeaconEntity beacon, float yaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        pose.pushPose();
        // Lift the model 0.125 blocks.
        pose.translate(0.0, 0.125, 0.0);
        // slerp writes its result into the scratch quaternion; at partialTicks 0.5 it lands
        // halfway between the two spins.
        beacon.spinO.slerp(beacon.spin, partialTicks, spin);
        pose.mulPose(spin);
        // FULL_BRIGHT replaces packedLight, so the model never darkens with world light.
        model.render(pose, buffers.getBuffer(RenderType.entityCutout(TEXTURE)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        pose.popPose();

        Stratagem stratagem = beacon.stratagem();
        if (beacon.isStuck()) {
            // When the beacon carries no stratagem, -1 (all bits set) is passed as the colour
            // instead of a category colour.
            int color = stratagem != null ? stratagem.category().beamColor() : -1;
            // Time is passed as ticks plus the partial tick, so the beam animates smoothly between
            // ticks.
            Beams.render(pose, buffers, beacon.tickCount + partialTicks, BEAM_HEIGHT, color, 0.1f);
        }
        super.render(beacon, yaw, partialTicks, pose, buffers, packedLight);
    }

    @Override
    public boolean shouldRender(StratagemBeaconEntity beacon, Frustum frustum,
                                double camX, double camY, double camZ) {
        // The box is extended 192 blocks upward and padded 0.5 on every side before the frustum
        // test.
        return beacon.shouldRender(camX, camY, camZ)
                && frustum.isVisible(beacon.getBoundingBox().expandTowards(0.0, BEAM_HEIGHT, 0.0).inflate(0.5));
    }

    @Override
    public ResourceLocation getTextureLocation(StratagemBeaconEntity beacon) {
        return TEXTURE;
    }
}
