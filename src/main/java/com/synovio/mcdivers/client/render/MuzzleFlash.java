package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * A muzzle flash: three textured cards, drawn fullbright with the eyes
 * render type.
 */
public final class MuzzleFlash {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("mcdivers", "textures/entity/muzzle_flash.png");

    private MuzzleFlash() {}

    /**
     * @param seed fixes the spin and size for a given shot, so the flash
     *        does not re-roll every frame it lives.
     */
    public static void render(PoseStack p, MultiBufferSource buffers, float scale, int seed) {
        VertexConsumer buffer = buffers.getBuffer(RenderType.eyes(TEXTURE));
        // Multiplies by the 32-bit golden-ratio constant, so consecutive seeds give widely spread
        // hashes.
        int h = seed * -1640531535; // decorrelate sequential seeds
        // Bits 8 to 23 give a spin in [0, 360) degrees.
        float spin = ((h >>> 8) & 0xFFFF) / 65536.0F * 360.0F;
        // The top byte scales the flash by 0.8 to 1.3, e.g. 0xFF gives 1.3 and 0 gives 0.8.
        scale *= 0.8F + ((h >>> 24) & 0xFF) / 255.0F * 0.5F;

        p.pushPose();
        p.mulPose(Axis.ZP.rotationDegrees(spin));
        p.scale(scale, scale, scale);
        Matrix4f m = p.last().pose();
        Matrix3f n = p.last().normal();

        // one face-on card, then two crossed cards running along -Z
        quad(buffer, m, n, -0.5F, -0.5F, 0.0F, 0.5F, -0.5F, 0.0F, 0.5F, 0.5F, 0.0F, -0.5F, 0.5F, 0.0F);
        // The two long cards are crossed on the x and y planes, each from z 0.35 back to z -1.1.
        quad(buffer, m, n, -0.35F, 0.0F, 0.35F, 0.35F, 0.0F, 0.35F, 0.35F, 0.0F, -1.1F, -0.35F, 0.0F, -1.1F);
        quad(buffer, m, n, 0.0F, -0.35F, 0.35F, 0.0F, 0.35F, 0.35F, 0.0F, 0.35F, -1.1F, 0.0F, -0.35F, -1.1F);
        p.popPose();
    }

    /** Both windings, so the card shows from either side. */
    private static void quad(VertexConsumer buffer, Matrix4f m, Matrix3f n,
            float x, float y, float z, float x1, float y1, float z1,
            float x2, float y2, float z2, float x3, float y3, float z3) {
        float[][] v = {{x, y, z, 0, 1}, {x1, y1, z1, 1, 1}, {x2, y2, z2, 1, 0}, {x3, y3, z3, 0, 0}};
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 4; i++) {
                // The second pass walks the same four corners in reverse, which flips the winding
                // so the back face is not culled.
                float[] q = v[side == 0 ? i : 3 - i];
                // The normal is fixed at negative Z for every card; the eyes type draws at full
                // brightness, so lighting does not use it.
                Vertices.entity(buffer, m, n, q[0], q[1], q[2], 1.0F, 1.0F, 1.0F, 1.0F,
                        q[3], q[4], OverlayTexture.NO_OVERLAY, LightTexture.FULL_BRIGHT, 0.0F, 0.0F, -1.0F);
            }
        }
    }
}
