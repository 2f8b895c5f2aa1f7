package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Writes single vertices in the two formats this mod draws with: the entity format (position,
 * colour, uv, overlay, light, normal) and the particle format (position, uv, colour, light).
 *
 * <p>Every element of the format is set on each vertex, since the buffer builder rejects a vertex
 * with a missing element.
 */
public final class Vertices {

    private Vertices() {}

    /**
     * One entity-format vertex in model space: the position goes through {@code pose} and the
     * normal through {@code normal}. The normal is normalised afterwards, so callers may scale
     * unevenly.
     */
    public static void entity(VertexConsumer buffer, Matrix4f pose, Matrix3f normal,
                              float x, float y, float z, float r, float g, float b, float a,
                              float u, float v, int overlay, int light, float nx, float ny, float nz) {
        // Fresh vectors per call, so this can be called from any thread and nested freely.
        Vector3f position = pose.transformPosition(x, y, z, new Vector3f());
        // Normals go through the normal matrix, not the pose, so the pose's translation never
        // moves them.
        Vector3f facing = normal.transform(nx, ny, nz, new Vector3f());
        // A zero normal stays zero rather than turning into NaN.
        if (facing.lengthSquared() > 1.0E-12F) {
            // The check is on the squared length: 1.0E-12 is a length of 1.0E-6.
            facing.normalize();
        }
        // Hands the transformed values to the raw writer below.
        entity(buffer, position.x, position.y, position.z, r, g, b, a, u, v, overlay, light,
                facing.x, facing.y, facing.z);
    }

    /**
     * One entity-format vertex whose position and normal are already transformed; the values are
     * written as given.
     */
    public static void entity(VertexConsumer buffer, float x, float y, float z, float r, float g, float b, float a,
                              float u, float v, int overlay, int light, float nx, float ny, float nz) {
        // The calls follow the entity format's element order: position, colour, uv, overlay,
        // light, normal.
        buffer.addVertex(x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(nx, ny, nz);
    }

    /**
     * One particle-format vertex. The position is camera-relative already; note that the uv comes
     * before the colour here, in the format's own order.
     */
    public static void particle(VertexConsumer buffer, double x, double y, double z, float u, float v,
                                float r, float g, float b, float a, int light) {
        // Camera-relative positions stay small near the camera, so the float cast loses little
        // precision.
        buffer.addVertex((float) x, (float) y, (float) z)
                .setUv(u, v)
                .setColor(r, g, b, a)
                .setLight(light);
    }
}
