package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.FastColor;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Bends a registered arm at the elbow. The arm's cubes are split at the elbow height,
 * each face is re-clipped into quads, and the lower half is drawn rotated.
 */
public final class BentArm {

    /** Elbow height, in the model's pixels. */
    private static final float ELBOW_Y = 4.0F;

    /**
     * Weak keys let arms and cubes from reloaded models be collected; synchronized because
     * registration and drawing may run on different threads.
     */
    private static final Set<ModelPart> ARMS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private static final Map<ModelPart.Cube, Halves> HALVES = Collections.synchronizedMap(new WeakHashMap<>());

    private static float elbow;

    private BentArm() {}

    /** Register an arm to bend. */
    public static void register(ModelPart part) {
        ARMS.add(part);
    }

    /** Bend every registered arm by {@code radians}; zero lets it draw straight. */
    public static void setElbow(float radians) {
        elbow = radians;
    }

    /**
     * Draws {@code part} bent, when it is a registered arm and a bend is set.
     *
     * @return whether this arm drew itself.
     */
    public static boolean render(ModelPart part, PoseStack pose, VertexConsumer vertices,
                                 int light, int overlay, float r, float g, float b, float a) {
        // Returning false leaves the caller to draw the part normally, so an unregistered, hidden
        // or empty part, or a zero bend, costs only this check.
        if (elbow == 0.0F || !part.visible || part.cubes.isEmpty() || !ARMS.contains(part)) {
            return false;
        }

        pose.pushPose();
        part.translateAndRotate(pose);
        // Children are drawn unbent with the packed colour; only this part's own cubes are split.
        int argb = FastColor.ARGB32.colorFromFloat(a, r, g, b);
        for (ModelPart child : part.children.values()) {
            child.render(pose, vertices, light, overlay, argb);
        }
        if (!part.skipDraw) {
            // The lower half pivots about the first cube's centre line at the elbow.
            ModelPart.Cube first = part.cubes.get(0);
            // The pivot is the first cube's x centre, so every cube in the part bends about the
            // same line even if the cubes differ in width.
            float pivotX = (first.minX + first.maxX) * 0.5F;
            for (ModelPart.Cube cube : part.cubes) {
                draw(halves(cube).upper, pose, vertices, light, overlay, r, g, b, a);
            }
            // Translate to the pivot, rotate about z, translate back: the lower halves turn about
            // the elbow, not the part's origin.
            pose.translate(pivotX / 16.0F, ELBOW_Y / 16.0F, 0.0F);
            pose.mulPose(Axis.ZP.rotation(elbow));
            pose.translate(-pivotX / 16.0F, -ELBOW_Y / 16.0F, -0.0F);
            for (ModelPart.Cube cube : part.cubes) {
                draw(halves(cube).lower, pose, vertices, light, overlay, r, g, b, a);
            }
        }
        pose.popPose();
        return true;
    }

    /** Draw clipped quads; each run of five is x, y, z in pixels, then u, v; the last three are the normal. */
    private static void draw(float[][] quads, PoseStack pose, VertexConsumer vertices,
                             int light, int overlay, float r, float g, float b, float a) {
        Matrix4f matrix = pose.last().pose();
        Matrix3f normals = pose.last().normal();
        for (float[] q : quads) {
            for (int i = 0; i < 4; i++) {
                int o = i * 5;
                // Positions are in model pixels and divided by 16 here; slots 20 to 22 of each
                // quad hold its normal.
                Vertices.entity(vertices, matrix, normals,
                        q[o] / 16.0F, q[o + 1] / 16.0F, q[o + 2] / 16.0F,
                        r, g, b, a, q[o + 3], q[o + 4], overlay, light, q[20], q[21], q[22]);
            }
        }
    }

    /**
     * Each cube is cut once and cached, so the clip runs only on the first bent draw of that cube.
     */
    private static Halves halves(ModelPart.Cube cube) {
        Halves hit = HALVES.get(cube);
        if (hit == null) {
            hit = cut(cube);
            HALVES.put(cube, hit);
        }
        return hit;
    }

    /**
     * Cuts a cube at the elbow into upper and lower quads, in model pixels.
     */
    private static Halves cut(ModelPart.Cube cube) {
        List<float[]> upper = new ArrayList<>();
        List<float[]> lower = new ArrayList<>();
        ModelPart.Polygon topCap = null;
        ModelPart.Polygon bottomCap = null;
        for (ModelPart.Polygon polygon : cube.polygons) {
            // A face whose corners all sit at minY is the top cap and one at maxY the bottom cap;
            // faces are still clipped whatever they are.
            if (allAt(polygon, cube.minY)) topCap = polygon;
            else if (allAt(polygon, cube.maxY)) bottomCap = polygon;
            addClipped(polygon, true, upper);
            addClipped(polygon, false, lower);
        }
        // Caps are added only when the elbow passes through the cube's inside; a cube wholly above
        // or below needs none.
        if (cube.minY < ELBOW_Y && cube.maxY > ELBOW_Y && topCap != null && bottomCap != null) {
            // Close both halves with flat caps at the elbow.
            upper.add(cap(bottomCap, topCap));
            // The lower half's cap reuses the top face's shape and normal so it faces up.
            lower.add(cap(topCap, topCap));
        }
        return new Halves(upper.toArray(new float[0][]), lower.toArray(new float[0][]));
    }

    private static boolean allAt(ModelPart.Polygon polygon, float y) {
        for (ModelPart.Vertex vertex : polygon.vertices) {
            if (Math.abs(vertex.pos.y() - y) > 1.0E-4F) return false;
        }
        return true;
    }

    private static float[] cap(ModelPart.Polygon shape, ModelPart.Polygon texture) {
        // Match each corner to the texture corner over it, so the cap keeps that face's pixels.
        float[] q = new float[23];
        for (int i = 0; i < 4; i++) {
            ModelPart.Vertex v = shape.vertices[i];
            ModelPart.Vertex t = texture.vertices[i];
            // Pairing corners by x and z lets the two faces list their corners in different
            // orders.
            for (ModelPart.Vertex candidate : texture.vertices) {
                if (Math.abs(candidate.pos.x() - v.pos.x()) < 1.0E-4F
                        && Math.abs(candidate.pos.z() - v.pos.z()) < 1.0E-4F) t = candidate;
            }
            put(q, i, v.pos.x(), ELBOW_Y, v.pos.z(), t.u, t.v);
        }
        putNormal(q, shape);
        return q;
    }

    private static void addClipped(ModelPart.Polygon polygon, boolean upper, List<float[]> out) {
        ModelPart.Vertex[] in = polygon.vertices;
        List<float[]> points = new ArrayList<>(6);
        for (int i = 0; i < in.length; i++) {
            ModelPart.Vertex a = in[i];
            ModelPart.Vertex b = in[(i + 1) % in.length];
            // Both halves take points within 1.0E-4 of the elbow, so a corner lying on the cut
            // goes into both.
            boolean aIn = inside(a.pos.y(), upper);
            boolean bIn = inside(b.pos.y(), upper);
            if (aIn) points.add(new float[]{a.pos.x(), a.pos.y(), a.pos.z(), a.u, a.v});
            if (aIn != bIn) {
                // The edge crosses the elbow here, so its y values differ and the divisor is not
                // zero.
                float t = (ELBOW_Y - a.pos.y()) / (b.pos.y() - a.pos.y());
                points.add(new float[]{
                        lerp(t, a.pos.x(), b.pos.x()),
                        ELBOW_Y,
                        lerp(t, a.pos.z(), b.pos.z()),
                        lerp(t, a.u, b.u),
                        lerp(t, a.v, b.v)
                });
            }
        }
        // A face with fewer than three points on this side has no area and is dropped.
        if (points.size() < 3) return;
        float[] q = new float[23];
        // A clipped face may have only three corners; the last one repeats to pad it to a quad.
        for (int i = 0; i < 4; i++) {
            float[] p = points.get(Math.min(i, points.size() - 1));
            put(q, i, p[0], p[1], p[2], p[3], p[4]);
        }
        putNormal(q, polygon);
        out.add(q);
    }

    private static boolean inside(float y, boolean upper) {
        return upper ? y <= ELBOW_Y + 1.0E-4F : y >= ELBOW_Y - 1.0E-4F;
    }

    private static void put(float[] q, int i, float x, float y, float z, float u, float v) {
        int o = i * 5;
        q[o] = x;
        q[o + 1] = y;
        q[o + 2] = z;
        q[o + 3] = u;
        q[o + 4] = v;
    }

    private static void putNormal(float[] q, ModelPart.Polygon polygon) {
        q[20] = polygon.normal.x();
        q[21] = polygon.normal.y();
        q[22] = polygon.normal.z();
    }

    private static float lerp(float t, float a, float b) {
        return a + (b - a) * t;
    }

    /** Both halves of one cube: upper stays put, lower rides the elbow. */
    private record Halves(float[][] upper, float[][] lower) {}
}
