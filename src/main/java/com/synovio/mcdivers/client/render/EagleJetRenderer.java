/*
 * Draws a whole jet formation in one static pass: shouldRender always returns false, so the entity
 * pass never calls render, and all drawing goes through draw. draw builds the members at the
 * interpolated age, drops those that are faded out or outside the frustum, and stores the rest in
 * arrays indexed by formation slot, with null marking a culled member. It then writes each layer
 * over all visible members in a fixed order: opaque hulls, fading hulls, engine glow, flames with
 * shock rings, wingtip trails and vapor cones, then the lead's muzzle flash. Every layer is drawn
 * relative to the lead's interpolated origin, and each place call pushes a pose that its caller
 * must pop.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synovio.mcdivers.client.EagleFormation;
import com.synovio.mcdivers.client.StrafeEffects;
import com.synovio.mcdivers.entity.EagleAirframe;
import com.synovio.mcdivers.entity.EagleJetEntity;
import com.synovio.mcdivers.entity.JetFormation;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3fc;

/**
 * Draws an eagle formation: hulls, engine glow, exhaust flames with shock
 * rings, wingtip vapor trails, vapor cones and the muzzle flash. Geometry is
 * drawn relative to the lead's interpolated position, with each member placed
 * by its own position and rotation.
 */
public class EagleJetRenderer extends EntityRenderer<EagleJetEntity> {

    /** Draw distances for the hull LOD swap. */
    private static final double FULL_DETAIL_DISTANCE = 40.0;
    /**
     * Below 40 blocks the full hull is used, from 40 up to 90 the LOD one, and at 90 or more the
     * far one; a member 60 blocks away gets LOD.
     */
    private static final double FAR_DISTANCE = 90.0;

    /** Light used when the block under a member is not loaded. */
    private static final int SKY_LIGHT = 0xF00000;

    /** Per-member cull radius around a member origin. */
    private static final double CULL_RADIUS = 14.0;

    /**
     * Flame sizes at cruise and at full afterburner; flame blends between them by the afterburner
     * amount and multiplies by the airframe's flame scale, so at amount 0.5 the length is 6.5
     * before flicker.
     */
    private static final float CRUISE_RADIUS = 0.34f;
    private static final float CRUISE_LENGTH = 3.0f;
    private static final float AB_RADIUS = 0.5f;
    private static final float AB_LENGTH = 10.0f;
    /** Climb ticks until the afterburner is fully lit. */
    private static final float AB_TICKS = 10.0f;
    /**
     * RGB triples that mix blends and scales by alpha, so fading dims the colour; glowVertex
     * always writes vertex alpha 1.
     */
    private static final float[] CRUISE_OUTER = {1.0f, 0.55f, 0.2f};
    private static final float[] CRUISE_CORE = {1.0f, 0.85f, 0.55f};
    private static final float[] AB_OUTER = {0.2f, 0.38f, 0.9f};
    private static final float[] AB_CORE = {0.75f, 0.85f, 1.0f};

    //Shock diamonds behind each nozzle
    private static final int DIAMONDS = 6;
    /**
     * Ring i sits at depth (0.90 + 1.40 * i) times the flame scale, so at scale 1 the six rings
     * run from 0.9 to 7.9.
     */
    private static final float DIAMOND_START = 0.90f;
    private static final float DIAMOND_SPACING = 1.40f;

    /**
     * Ring i has its major radius cut by 5% per ring; RING_SEGMENTS steps go around the ring and
     * the tube count steps go around its cross-section.
     */
    private static final float RING_RADIUS = 0.60f;
    private static final float RING_TUBE = 0.12f;
    private static final int RING_SEGMENTS = 16;
    private static final int RING_TUBE_SEGMENTS = 6;
    private static final float[] RING_COLOUR = {1.0f, 0.95f, 0.75f};
    private static final float RING_BRIGHTNESS = 0.90f;
    /** Distance past which rings grow and use fewer tube segments. */
    private static final double RING_GROW_FROM = 60.0;

    //Wingtip vapor trails
    private static final float VAPOR_ALPHA = 0.32f;
    /** Ribbon half-width at the wingtip and its growth per trail point. */
    private static final float VAPOR_WIDTH = 0.10f;
    /**
     * Half-width at trail point i is 0.10 + 0.012 * i, so point 10 is 0.22 wide on each side.
     */
    private static final float VAPOR_GROWTH = 0.012f;

    //Vapor cone around the airframe
    private static final float CONE_FRONT_Z = -2.20f;
    /**
     * The cone is a frustum from z -2.2 with radius 1.2 to z 2.4 with radius 3.4, squashed to 70%
     * vertically and raised by 0.3.
     */
    private static final float CONE_FRONT_RADIUS = 1.20f;
    private static final float CONE_REAR_Z = 2.40f;
    private static final float CONE_REAR_RADIUS = 3.40f;
    private static final float CONE_Y = 0.30f;
    private static final int CONE_SEGMENTS = 20;
    private static final float CONE_ALPHA = 0.42f;
    //Climb ticks over which the pull-up cone fades out
    private static final float CONE_PULL_UP_TICKS = 12.0f;

    public EagleJetRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Zero radius means the entity gets no shadow of its own.
        shadowRadius = 0.0f;
    }

    /**
     * Never drawn through the entity pass; {@link #draw} does the drawing.
     */
    @Override
    public boolean shouldRender(EagleJetEntity entity, Frustum frustum, double x, double y, double z) {
        // Returning false keeps the entity render pass from drawing this entity at all.
        return false;
    }

    /**
     * Left empty because shouldRender already keeps the entity pass from reaching it.
     */
    @Override
    public void render(EagleJetEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
    }

    /**
     * Draws the whole formation of the given entity, culling and fading each member on its own.
     */
    public static void draw(EagleJetEntity entity, float partialTicks, PoseStack poseStack,
                            MultiBufferSource buffers, Vec3 camera, Frustum frustum) {
        int clientAge = entity.clientAge();
        // A negative client age draws nothing.
        if (clientAge < 0) {
            return;
        }
        // Member positions use an age one tick behind time: with clientAge 5 and partialTicks
        // 0.25, age is 4.25 and time is 5.25.
        float age = clientAge - 1 + partialTicks;
        // Interpolated between the previous and current tick position; all member geometry is
        // placed relative to this point.
        Vec3 origin = new Vec3(
                Mth.lerp(partialTicks, entity.xo, entity.getX()),
                Mth.lerp(partialTicks, entity.yo, entity.getY()),
                Mth.lerp(partialTicks, entity.zo, entity.getZ()));
        float time = clientAge + partialTicks;
        // May be null, in which case the wingtip trails are skipped but everything else is drawn.
        EagleFormation.Flight flight = EagleFormation.flight(entity);
        JetFormation formation = entity.formation();
        EagleAirframe airframe = entity.airframe();

        int count = formation.size();
        EagleFormation.Member[] members = new EagleFormation.Member[count];
        float[] alphas = new float[count];
        float[] speeds = new float[count];
        boolean any = false;
        for (int i = 0; i < count; i++) {
            EagleFormation.Member member = EagleFormation.member(entity, age, i);
            double distance = member.pos().distanceTo(camera);
            //Fades out between 464 and 512 blocks
            alphas[i] = (float) Mth.clamp((512.0 - distance) / 48.0, 0.0, 1.0);
            // A member at zero alpha is never tested against the frustum; a visible one is tested
            // as a box of CULL_RADIUS around its origin.
            boolean seen = alphas[i] > 0.0f
                && frustum.isVisible(new AABB(member.pos(), member.pos()).inflate(CULL_RADIUS));
            members[i] = seen ? member : null;
            if (seen) {
                any = true;
                // Speed is the distance moved over one tick of formation age; it is filled only
                // for seen members and feeds coneStrength.
                speeds[i] = (float) member.pos().distanceTo(
                    EagleFormation.member(entity, age - 1.0f, i).pos());
            }
        }
        // Nothing is visible, so no pose is pushed and no buffer is requested.
        if (!any) {
            return;
        }

        poseStack.pushPose();
        // Camera-relative translation; this pose is popped at the end of draw.
        poseStack.translate(origin.x - camera.x, origin.y - camera.y, origin.z - camera.z);

        //Opaque hulls first, then the fading ones
        for (boolean fading : new boolean[] {false, true}) {
            // The buffer is requested only once a member of the current group appears, so an empty
            // group never asks for its render type.
            VertexConsumer hull = null;
            for (int i = 0; i < count; i++) {
                EagleFormation.Member member = members[i];
                // Relational binds tighter than equality, so this reads (alphas[i] < 1) != fading:
                // members at full alpha go to the opaque pass and the rest to the fade pass.
                if (member == null || alphas[i] < 1.0f != fading) {
                    continue;
                }
                if (hull == null) {
                    hull = buffers.getBuffer(fading
                        ? EagleRenderTypes.HULL_FADE : EagleRenderTypes.HULL);
                }
                double distance = member.pos().distanceTo(camera);
                // Distance is measured from each member, not the lead, so members of one formation
                // can use different detail levels.
                ResourceLocation hullObj = ObjParts.eagle(airframe,
                    distance < FULL_DETAIL_DISTANCE ? ObjParts.EagleDetail.FULL
                        : distance < FAR_DISTANCE ? ObjParts.EagleDetail.LOD
                        : ObjParts.EagleDetail.FAR);
                place(poseStack, member, origin);
                ObjParts.render(poseStack, hull, hullObj, light(entity, member.pos()),
                    OverlayTexture.NO_OVERLAY, 1.0f, 1.0f, 1.0f, alphas[i]);
                // Pops the pose pushed by place.
                poseStack.popPose();
            }
        }

        // Glow is drawn for every visible member after all hulls.
        VertexConsumer glow = buffers.getBuffer(EagleRenderTypes.GLOW);
        for (int i = 0; i < count; i++) {
            if (members[i] != null) {
                glow(poseStack, glow, airframe, members[i], origin, alphas[i]);
            }
        }

        VertexConsumer flame = buffers.getBuffer(EagleRenderTypes.FLAME);
        for (int i = 0; i < count; i++) {
            if (members[i] == null) {
                continue;
            }
            // One placed pose per member, with a further push per nozzle on top of it; both are
            // popped before the next member.
            place(poseStack, members[i], origin);
            double distance = members[i].pos().distanceTo(camera);
            for (int n = 0; n < airframe.nozzles().size(); n++) {
                // Offsets per member and per nozzle keep the flames from flickering in step.
                float t = time + i * 7.3f + n * 2.9f;
                Vector3fc nozzle = airframe.nozzles().get(n);
                poseStack.pushPose();
                poseStack.translate(nozzle.x(), nozzle.y(), nozzle.z());
                // Flame and rings share the same afterburner amount, phase and fade, so the rings
                // appear only while the plume is in afterburner.
                flame(poseStack, flame, afterburner(members[i]), t, alphas[i], airframe.flameScale());
                rings(poseStack, flame, afterburner(members[i]), t, alphas[i], distance, airframe.flameScale());
                poseStack.popPose();
            }
            poseStack.popPose();
        }

        VertexConsumer vapor = buffers.getBuffer(EagleRenderTypes.VAPOR);
        for (int i = 0; i < count; i++) {
            if (members[i] == null) {
                continue;
            }
            if (flight != null) {
                vapor(poseStack, vapor, flight, i, airframe, members[i], origin, camera, alphas[i]);
            }
            // Each member gets its own turbulence phase; strengths of 0.01 or less are skipped.
            float cone = coneStrength(members[i], speeds[i], time + i * 3.1f) * alphas[i];
            if (cone > 0.01f) {
                place(poseStack, members[i], origin);
                vaporCone(poseStack, vapor, cone);
                poseStack.popPose();
            }
        }

        //Only the lead fires
        if (members[0] != null && StrafeEffects.firing(entity)) {
            // The lead's pose moved to the gun position on the airframe.
            place(poseStack, members[0], origin);
            poseStack.translate(airframe.gun().x(), airframe.gun().y(), airframe.gun().z());
            MuzzleFlash.render(poseStack, buffers, 1.8f, entity.tickCount + clientAge);
            poseStack.popPose();
        }

        // Matches the push made before the hull pass.
        poseStack.popPose();
    }

    private static int light(EagleJetEntity entity, Vec3 pos) {
        // The block holding the point gives the light; unloaded blocks fall back to SKY_LIGHT.
        BlockPos at = BlockPos.containing(pos);
        return entity.level().isLoaded(at)
            ? LevelRenderer.getLightColor(entity.level(), at) : SKY_LIGHT;
    }

    /** Pushes a pose moved and rotated onto the given member; the caller pops it. */
    private static void place(PoseStack poseStack, EagleFormation.Member member, Vec3 origin) {
        // The offset from the origin is applied before the rotation, so the member turns about its
        // own position.
        Vec3 rel = member.pos().subtract(origin);
        poseStack.pushPose();
        poseStack.translate(rel.x, rel.y, rel.z);
        poseStack.mulPose(member.rotation());
    }

    /** Afterburner amount from 0 to 1, rising with climb ticks. */
    private static float afterburner(EagleFormation.Member member) {
        // Five climb ticks give 0.5, ten or more give 1, and zero or negative give 0.
        return Mth.clamp(member.climbTicks() / AB_TICKS, 0.0f, 1.0f);
    }

    /** Full-bright engine glow parts of the airframe. */
    private static void glow(PoseStack poseStack, VertexConsumer glow, EagleAirframe airframe,
                             EagleFormation.Member member, Vec3 origin, float alpha) {
        place(poseStack, member, origin);
        ObjParts.render(poseStack, glow, ObjParts.eagleGlow(airframe),
            LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, alpha, alpha, alpha);
        poseStack.popPose();
    }

    /** Shock diamonds, shown only with the afterburner lit. */
    private static void rings(PoseStack poseStack, VertexConsumer buffer, float ab, float time, float alpha,
                              double distance, float scale) {
        // The product is zero when the afterburner is off or the member is fully faded, and then
        // no rings are drawn.
        float c = ab * alpha;
        if (c <= 0.0f) {
            return;
        }
        //Rings grow with distance so they stay visible far away
        float grow = (float) Math.max(1.0, distance / RING_GROW_FROM) * scale;
        // Past 60 blocks the tube drops from 6 to 4 segments; at 120 blocks grow is 2, doubling
        // ring size.
        int tube = distance > RING_GROW_FROM ? (RING_TUBE_SEGMENTS - 2) : RING_TUBE_SEGMENTS;
        PoseStack.Pose pose = poseStack.last();
        for (int i = 0; i < DIAMONDS; i++) {
            // Brightness falls 10% per ring, so ring 5 is at half, and pulses between 0.70 and
            // 1.00 of that with a phase that differs per ring.
            float strength = c * RING_BRIGHTNESS * (1.0f - 0.10f * i)
                * (0.85f + 0.15f * Mth.sin(time * 2.3f + i));
            torus(buffer, pose, (DIAMOND_START + DIAMOND_SPACING * i) * scale,
                RING_RADIUS * grow * (1.0f - 0.05f * i), RING_TUBE * grow,
                tube, RING_COLOUR[0] * strength, RING_COLOUR[1] * strength, RING_COLOUR[2] * strength);
        }
    }

    /** A torus around the local z axis at the given depth. */
    private static void torus(VertexConsumer buffer, PoseStack.Pose pose, float z,
                              float major, float minor, int tube, float r, float g, float b) {
        Matrix4f matrix = pose.pose();
        Matrix3f normal = pose.normal();
        // Each cell writes four vertices walking (i, j), (i, j+1), (i+1, j+1), (i+1, j); the
        // indices i = RING_SEGMENTS and j = tube land on the same angles as 0, closing the torus.
        for (int i = 0; i < RING_SEGMENTS; i++) {
            for (int j = 0; j < tube; j++) {
                ringVertex(buffer, matrix, normal, i, j, tube, z, major, minor, r, g, b);
                ringVertex(buffer, matrix, normal, i, j + 1, tube, z, major, minor, r, g, b);
                ringVertex(buffer, matrix, normal, i + 1, j + 1, tube, z, major, minor, r, g, b);
                ringVertex(buffer, matrix, normal, i + 1, j, tube, z, major, minor, r, g, b);
            }
        }
    }

    private static void ringVertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
                                   int i, int j, int tube, float z, float major, float minor,
                                   float r, float g, float b) {
        // Angle a goes around the ring and t around the tube; the point lies at distance major +
        // minor * cos t from the axis and is offset minor * sin t along z.
        float a = Mth.TWO_PI * i / RING_SEGMENTS;
        float t = Mth.TWO_PI * j / tube;
        float nx = Mth.cos(t) * Mth.cos(a);
        float ny = Mth.cos(t) * Mth.sin(a);
        float nz = Mth.sin(t);
        // The normal (nx, ny, nz) points outward from the tube centre at this point.
        float ring = major + minor * Mth.cos(t);
        Vertices.entity(buffer, matrix, normal,
            ring * Mth.cos(a), ring * Mth.sin(a), z + minor * nz,
            r, g, b, 1.0f, 0.5f, 0.02f, OverlayTexture.NO_OVERLAY, LightTexture.FULL_BRIGHT, nx, ny, nz);
    }

    /**
     * Exhaust plume: an outer cone and a shorter, brighter core cone, both
     * blending from cruise to afterburner colours and sizes.
     */
    private static void flame(PoseStack poseStack, VertexConsumer buffer, float ab, float time, float alpha,
                              float scale) {
        // Flicker stays between 0.90 and 1.10 of the nominal length.
        float flicker = 1.0f + 0.06f * Mth.sin(time * 1.85f) + 0.04f * Mth.sin(time * 1.15f + 1.3f);
        float length = Mth.lerp(ab, CRUISE_LENGTH, AB_LENGTH) * flicker * scale;
        float radius = Mth.lerp(ab, CRUISE_RADIUS, AB_RADIUS) * scale;
        PoseStack.Pose pose = poseStack.last();
        // The outer cone's brightness halves at full afterburner, while the core keeps 90% of
        // alpha.
        float outer = alpha * (1.0f - 0.5f * ab);
        cone(buffer, pose, radius, length, mix(CRUISE_OUTER, AB_OUTER, ab, outer));
        // The core cone has 45% of the outer radius and 55% of its length.
        cone(buffer, pose, radius * 0.45f, length * 0.55f, mix(CRUISE_CORE, AB_CORE, ab, alpha * 0.9f));
    }

    /**
     * Blends each channel by t, then multiplies all three by scale.
     */
    private static float[] mix(float[] a, float[] b, float t, float scale) {
        return new float[] {
            Mth.lerp(t, a[0], b[0]) * scale,
            Mth.lerp(t, a[1], b[1]) * scale,
            Mth.lerp(t, a[2], b[2]) * scale
        };
    }

    private static void cone(VertexConsumer buffer, PoseStack.Pose pose, float radius, float length,
                             float[] colour) {
        Matrix4f matrix = pose.pose();
        Matrix3f normal = pose.normal();
        //Four crossed tapering quads
        for (int k = 0; k < 4; k++) {
            // Angles 0, 45, 90 and 135 degrees; each quad spans a full diameter, so four quads
            // cover eight directions.
            float a = (float) Math.PI * k / 4.0f;
            float dx = Mth.cos(a);
            float dy = Mth.sin(a);
            Vec3 p0 = new Vec3(-dx * radius, -dy * radius, 0.0);
            Vec3 p1 = new Vec3(dx * radius, dy * radius, 0.0);
            // The far end narrows to 15% of the base radius at the plume length.
            Vec3 p2 = new Vec3(dx * radius * 0.15, dy * radius * 0.15, length);
            Vec3 p3 = new Vec3(-dx * radius * 0.15, -dy * radius * 0.15, length);
            quadBothSides(buffer, matrix, normal, p0, p1, p2, p3, 0f, 0f, 1f, 1f,
                colour[0], colour[1], colour[2]);
        }
    }

    private static void quadBothSides(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
                                      Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                      float u0, float v0, float u1, float v1,
                                      float r, float g, float bl) {
        // The normal comes from the two edges leaving a; the quad is then written a second time in
        // reverse order with the flipped normal so both faces are drawn.
        Vec3 n = b.subtract(a).cross(d.subtract(a)).normalize();
        glowVertex(buffer, matrix, normal, a, u0, v0, r, g, bl, n);
        glowVertex(buffer, matrix, normal, b, u1, v0, r, g, bl, n);
        glowVertex(buffer, matrix, normal, c, u1, v1, r, g, bl, n);
        glowVertex(buffer, matrix, normal, d, u0, v1, r, g, bl, n);
        Vec3 m = n.reverse();
        glowVertex(buffer, matrix, normal, d, u0, v1, r, g, bl, m);
        glowVertex(buffer, matrix, normal, c, u1, v1, r, g, bl, m);
        glowVertex(buffer, matrix, normal, b, u1, v0, r, g, bl, m);
        glowVertex(buffer, matrix, normal, a, u0, v0, r, g, bl, m);
    }

    private static void glowVertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
                                   Vec3 p, float u, float v, float r, float g, float b, Vec3 n) {
        Vertices.entity(buffer, matrix, normal, (float) p.x, (float) p.y, (float) p.z,
            r, g, b, 1.0f, u, v, OverlayTexture.NO_OVERLAY, LightTexture.FULL_BRIGHT,
            (float) n.x, (float) n.y, (float) n.z);
    }

    /**
     * Vapor cone strength: shown near top speed while not climbing, and
     * briefly at the start of a pull-up, with some turbulence.
     */
    private static float coneStrength(EagleFormation.Member member, float speed, float time) {
        // Zero at a speed of 4.75 blocks per tick and one at 5.0 or more; at 4.875 it is 0.5.
        float fast = Mth.clamp((float) ((speed / 5.0 - 0.95) / 0.05), 0.0f, 1.0f);
        float pull = 0.0f;
        if (member.climbTicks() > 0.0f) {
            // Strongest just as a climb starts: 3 climb ticks give 0.75, and 12 or more give 0.
            pull = Mth.clamp(1.0f - member.climbTicks() / CONE_PULL_UP_TICKS, 0.0f, 1.0f);
        }
        // Past 12 climb ticks the speed cone is suppressed too, so a long climb shows no cone.
        float climbing = member.climbTicks() > CONE_PULL_UP_TICKS ? 0.0f : 1.0f;
        // The sine product lies in -1 to 1, so turbulence stays between 0.6 and 1.0.
        float turbulence = 0.8f + 0.2f * Mth.sin(time * 3.7f) * Mth.sin(time * 1.3f + 0.7f);
        return Math.max(fast * climbing, pull) * turbulence;
    }

    private static void vaporCone(PoseStack poseStack, VertexConsumer buffer, float strength) {
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();
        Matrix3f normal = pose.normal();
        // Each of the 20 segments is one quad from the front ring to the rear ring, with u 0 at
        // the front and 1 at the rear.
        float a = CONE_ALPHA * strength;
        for (int i = 0; i < CONE_SEGMENTS; i++) {
            float t0 = Mth.TWO_PI * i / CONE_SEGMENTS;
            float t1 = Mth.TWO_PI * (i + 1) / CONE_SEGMENTS;
            float c0 = Mth.cos(t0), s0 = Mth.sin(t0);
            float c1 = Mth.cos(t1), s1 = Mth.sin(t1);
            vaporVertex(buffer, matrix, normal, c0 * CONE_FRONT_RADIUS,
                CONE_Y + s0 * CONE_FRONT_RADIUS * 0.7f, CONE_FRONT_Z, 0.0f, a);
            vaporVertex(buffer, matrix, normal, c1 * CONE_FRONT_RADIUS,
                CONE_Y + s1 * CONE_FRONT_RADIUS * 0.7f, CONE_FRONT_Z, 0.0f, a);
            vaporVertex(buffer, matrix, normal, c1 * CONE_REAR_RADIUS,
                CONE_Y + s1 * CONE_REAR_RADIUS * 0.7f, CONE_REAR_Z, 1.0f, a);
            vaporVertex(buffer, matrix, normal, c0 * CONE_REAR_RADIUS,
                CONE_Y + s0 * CONE_REAR_RADIUS * 0.7f, CONE_REAR_Z, 1.0f, a);
        }
    }

    private static void vaporVertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
                                    float x, float y, float z, float u, float a) {
        // Full-bright white with a fixed up normal; only the alpha and u vary across the cone.
        Vertices.entity(buffer, matrix, normal, x, y, z, 1f, 1f, 1f, a, u, 0.5f,
            OverlayTexture.NO_OVERLAY, LightTexture.FULL_BRIGHT, 0f, 1f, 0f);
    }

    /**
     * Wingtip trails as camera-facing ribbons from the current wingtip back
     * along the recorded trail points, widening and fading towards the tail.
     */
    private static void vapor(PoseStack poseStack, VertexConsumer buffer, EagleFormation.Flight flight,
                              int k, EagleAirframe airframe, EagleFormation.Member member, Vec3 origin, Vec3 camera,
                              float alpha) {
        int count = flight.trailCount();
        // A ribbon needs at least two trail points.
        if (count < 2) {
            return;
        }
        //Thicker trails while climbing
        float strength = VAPOR_ALPHA * alpha * (member.climbTicks() > 0.0f ? 1.3f : 1.0f);
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();
        Matrix3f normal = pose.normal();
        for (int side = 0; side < 2; side++) {
            // The ribbon starts at the member's live wingtip rather than trail point 0, which is
            // never read.
            Vec3 start = member.pos().add(tip(airframe, member, side));
            double px = start.x, py = start.y, pz = start.z;
            for (int i = 1; i < count; i++) {
                Vec3 q = flight.tip(k, side, i);
                //Ribbon side direction: perpendicular to the segment and the view ray
                double dx = q.x - px, dy = q.y - py, dz = q.z - pz;
                double vx = px - camera.x, vy = py - camera.y, vz = pz - camera.z;
                // The cross product of the segment with the camera-to-point ray gives a width
                // direction that faces the camera.
                double ax = dy * vz - dz * vy;
                double ay = dz * vx - dx * vz;
                double az = dx * vy - dy * vx;
                double length = Math.sqrt(ax * ax + ay * ay + az * az);
                // A segment of zero length or one lying along the view ray gives no direction and
                // is skipped, but the walk still moves on to its end point.
                if (length > 1.0e-6) {
                    ax /= length;
                    ay /= length;
                    az /= length;
                    double w0 = VAPOR_WIDTH + VAPOR_GROWTH * (i - 1);
                    double w1 = VAPOR_WIDTH + VAPOR_GROWTH * i;
                    float a0 = strength * tailFade(i - 1, count);
                    float a1 = strength * tailFade(i, count);
                    // The pose in use is the origin-relative one, unplaced, so world points are
                    // shifted by the origin rather than the member position.
                    double x0 = px - origin.x, y0 = py - origin.y, z0 = pz - origin.z;
                    double x1 = q.x - origin.x, y1 = q.y - origin.y, z1 = q.z - origin.z;
                    vertex(buffer, matrix, normal, x0 - ax * w0, y0 - ay * w0, z0 - az * w0, 0.0f, a0);
                    vertex(buffer, matrix, normal, x0 + ax * w0, y0 + ay * w0, z0 + az * w0, 1.0f, a0);
                    vertex(buffer, matrix, normal, x1 + ax * w1, y1 + ay * w1, z1 + az * w1, 1.0f, a1);
                    vertex(buffer, matrix, normal, x1 - ax * w1, y1 - ay * w1, z1 - az * w1, 0.0f, a1);
                }
                // Each segment starts where the previous one ended, so the quads join.
                px = q.x;
                py = q.y;
                pz = q.z;
            }
        }
    }

    /** Trail alpha falloff along its length, with a short fade at the last points. */
    private static float tailFade(int i, int count) {
        // Falls off as the square of the index over 40 points and fades over the last four points;
        // with count 30, point 28 gets 0.09 * 0.5 = 0.045.
        float x = 1.0f - i / 40.0f;
        return x * x * Math.min(1.0f, (count - i) / 4.0f);
    }

    private static Vec3 tip(EagleAirframe airframe, EagleFormation.Member member, int side) {
        Vector3fc tip = airframe.wingtip();
        // Side 0 mirrors the airframe's wingtip across x, giving the opposite wing.
        return member.toWorld(side == 0 ? -tip.x() : tip.x(), tip.y(), tip.z());
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
                               double x, double y, double z, float u, float a) {
        Vertices.entity(buffer, matrix, normal, (float) x, (float) y, (float) z,
            1f, 1f, 1f, a, u, 0.5f, OverlayTexture.NO_OVERLAY, LightTexture.FULL_BRIGHT, 0f, 1f, 0f);
    }

    @Override
    public ResourceLocation getTextureLocation(EagleJetEntity entity) {
        // Hull and effect textures are taken from the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
