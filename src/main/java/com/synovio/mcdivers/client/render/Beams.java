/*
 * Draws a recoloured beacon beam by handing the vanilla beam renderer an opaque colour and a glow
 * 1.25 times the core radius.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.util.Mth;

/** The vanilla beacon beam, recoloured. */
final class Beams {

    private Beams() {}

    static void render(PoseStack pose, MultiBufferSource buffers, float phase, int height, int rgb, float radius) {
        pose.pushPose();
        pose.translate(-0.5, 0.0, -0.5);
        // A phase of 12.3 splits into partial tick 0.3 and game time 12; ORing with 0xFF000000
        // forces full alpha.
        BeaconRenderer.renderBeaconBeam(
                pose, buffers, BeaconRenderer.BEAM_LOCATION, Mth.frac(phase), 1.0F,
                Mth.floor(phase), 0, height, 0xFF000000 | rgb, radius, radius * 1.25F);
        pose.popPose();
    }
}
