/*
 * Draws the weapon-scale flag pole as raw quads in an entity cutout buffer. It rotates local +y
 * onto a given axis at a base point, then emits a shaft, a collar, a butt cap and a four-sided
 * pointed tip. Each part uses one fixed UV point, so it takes the texture colour found at that
 * spot. Also provides the cloth shape for the spear's flag. Every vertex is white, fully opaque
 * and has no overlay.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synovio.mcdivers.block.FlagDesign;
import com.synovio.mcdivers.client.FlagCloth;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The weapon-scale flag pole: a shaft, a gold collar and butt cap, and a steel
 * tip, drawn as plain geometry, plus the cloth shape used for its flag.
 */
public final class FlagSpear {
    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("mcdivers", "textures/entity/one_true_flag_pole.png");
    public static final FlagDesign DESIGN = FlagDesign.SUPER_EARTH;
    private static final float FLAG_LENGTH = 1.56f;

    /** Total spear length. */
    public static final float LENGTH = 2.5f;

    private static final float TIP = 0.3f;
    /**
     * The shaft runs from y 0 to 2.2; the collar and tip sit above it, up to LENGTH.
     */
    private static final float SHAFT = 2.2f;
    private static final float SHAFT_HALF = 0.04f;
    private static final float COLLAR_HALF = 0.065f;
    private static final float TIP_HALF = 0.07f;

    private static final float FLAG_TOP = 2.17f;

    private static final float CELL = 0.14f;

    private static final float CLOTH_POLE_RADIUS = 0.06f;

    /**
     * Flag height is length times the design's aspect; the cloth hangs from FLAG_TOP, with SHAFT,
     * CELL and CLOTH_POLE_RADIUS passed as further sizing.
     */
    public static final FlagCloth.Shape SHAPE = new FlagCloth.Shape(
            FLAG_LENGTH, FLAG_LENGTH * DESIGN.aspect(), FLAG_TOP, SHAFT, CELL, CLOTH_POLE_RADIUS);

    /**
     * Single texture coordinates: all four corners of a quad share one, so each part samples one
     * spot of the texture.
     */
    private static final float[] SHAFT_UV = {0.125f, 0.125f};
    private static final float[] GOLD_UV = {0.375f, 0.125f};
    private static final float[] STEEL_UV = {0.625f, 0.125f};

    private FlagSpear() { }

    /**
     * Draws the spear from {@code base} along {@code axis}; the spear's own
     * y-axis is rotated onto the given axis.
     */
    public static void draw(PoseStack pose, MultiBufferSource buffers, int light, Vector3f base, Vector3f axis) {
        pose.pushPose();
        pose.translate(base.x(), base.y(), base.z());
        // Shortest rotation taking the spear's +y onto the requested axis.
        pose.mulPose(new Quaternionf().rotationTo(0f, 1f, 0f, axis.x(), axis.y(), axis.z()));
        VertexConsumer cutout = buffers.getBuffer(RenderType.entityCutout(TEXTURE));

        PoseStack.Pose last = pose.last();
        box(cutout, last, SHAFT_HALF, 0f, SHAFT, SHAFT_UV, light);
        // Collar from 2.14 to 2.22, overlapping the shaft top and ending where the tip begins.
        box(cutout, last, COLLAR_HALF, 2.14f, SHAFT + 0.02f, GOLD_UV, light);
        // Butt cap 0.052 half-width, centred on the base from y -0.04 to 0.04.
        box(cutout, last, COLLAR_HALF * 0.8f, -0.04f, 0.04f, GOLD_UV, light);
        tip(cutout, last, light);
        pose.popPose();
    }

    /**
     * Emits a square prism of half-width h from y0 to y1 as six quads: four sides, then top and
     * bottom caps.
     */
    private static void box(VertexConsumer buffer, PoseStack.Pose pose, float h, float y0, float y1, float[] uv, int light) {
        Matrix4f matrix = pose.pose();
        Matrix3f normal = pose.normal();
        for (float[] side : new float[][] {{1, 0}, {0, 1}, {-1, 0}, {0, -1}}) {
            float nx = side[0];
            float nz = side[1];
            // Corners span the face at distance h along the side normal. For side (1,0), a is (h,
            // h) and b is (h, -h), covering the x = h face.
            float ax = nx * h - nz * h;
            float az = nz * h + nx * h;
            float bx = nx * h + nz * h;
            float bz = nz * h - nx * h;
            vertex(buffer, matrix, normal, ax, y0, az, uv, light, nx, 0f, nz);
            vertex(buffer, matrix, normal, bx, y0, bz, uv, light, nx, 0f, nz);
            vertex(buffer, matrix, normal, bx, y1, bz, uv, light, nx, 0f, nz);
            vertex(buffer, matrix, normal, ax, y1, az, uv, light, nx, 0f, nz);
        }
        vertex(buffer, matrix, normal, -h, y1, -h, uv, light, 0f, 1f, 0f);
        vertex(buffer, matrix, normal, -h, y1, h, uv, light, 0f, 1f, 0f);
        vertex(buffer, matrix, normal, h, y1, h, uv, light, 0f, 1f, 0f);
        vertex(buffer, matrix, normal, h, y1, -h, uv, light, 0f, 1f, 0f);
        // The bottom cap lists its corners in reverse order from the top, keeping its winding
        // facing down.
        vertex(buffer, matrix, normal, -h, y0, -h, uv, light, 0f, -1f, 0f);
        vertex(buffer, matrix, normal, h, y0, -h, uv, light, 0f, -1f, 0f);
        vertex(buffer, matrix, normal, h, y0, h, uv, light, 0f, -1f, 0f);
        vertex(buffer, matrix, normal, -h, y0, h, uv, light, 0f, -1f, 0f);
    }

    private static void tip(VertexConsumer buffer, PoseStack.Pose pose, int light) {
        Matrix4f matrix = pose.pose();
        Matrix3f normal = pose.normal();
        float y0 = SHAFT + 0.02f;
        // Rise of the normal per unit of horizontal normal: 0.07 / (2.5 - 2.22) = 0.25.
        float slope = TIP_HALF / (LENGTH - y0);
        // A diamond base whose corners lie on the axes, rotated 45 degrees from the box faces.
        float[][] corner = {{TIP_HALF, 0f}, {0f, TIP_HALF}, {-TIP_HALF, 0f}, {0f, -TIP_HALF}};
        for (int i = 0; i < 4; i++) {
            float[] a = corner[i];
            float[] b = corner[(i + 1) % 4];
            // The horizontal normal points between adjacent corners: (0.07,0) and (0,0.07) sum to
            // (0.07,0.07), which normalizes to about (0.707, 0.707).
            float nx = a[0] + b[0];
            float nz = a[1] + b[1];
            float len = (float) Math.sqrt(nx * nx + nz * nz);
            nx /= len;
            nz /= len;
            float ny = slope;
            // Tilts that normal upward by the slope and renormalizes the whole vector to unit
            // length.
            float nl = (float) Math.sqrt(1f + ny * ny);
            vertex(buffer, matrix, normal, b[0], y0, b[1], STEEL_UV, light, nx / nl, ny / nl, nz / nl);
            vertex(buffer, matrix, normal, a[0], y0, a[1], STEEL_UV, light, nx / nl, ny / nl, nz / nl);
            vertex(buffer, matrix, normal, 0f, LENGTH, 0f, STEEL_UV, light, nx / nl, ny / nl, nz / nl);
            // The apex is emitted twice so each triangular face fills one quad in QUADS mode.
            vertex(buffer, matrix, normal, 0f, LENGTH, 0f, STEEL_UV, light, nx / nl, ny / nl, nz / nl);
        }
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float z, float[] uv, int light, float nx, float ny, float nz) {
        Vertices.entity(buffer, matrix, normal, x, y, z, 1.0f, 1.0f, 1.0f, 1.0f, uv[0], uv[1], OverlayTexture.NO_OVERLAY, light, nx, ny, nz);
    }
}
