package com.synovio.mcdivers.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synovio.mcdivers.client.render.Vertices;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * One gun round. The particle stores the full shot segment and draws a fixed-length streak whose
 * head slides along it, as a ribbon turned toward the camera. The impact runnable fires on the
 * tick the head reaches the end of the segment. Without a sprite the round is not drawn but still
 * triggers its impact.
 */
public class TracerParticle extends Particle {
    /** Blocks per tick. */
    static final double SPEED = 6.0;
    /** Streak length along the flight. */
    private static final double LENGTH = 2.5;
    /** Minimum half-width per block of camera distance, so distant streaks stay visible. */
    private static final float MIN_ANGULAR_WIDTH = 0.0025F;

    /** Red bolt: a bright core over a red glow. */
    private static final float[] RED_GLOW = {1.0F, 0.20F, 0.15F, 0.80F};
    private static final float[] RED_CORE = {1.0F, 0.85F, 0.80F, 1.0F};

    private final Vec3 start;
    private final Vec3 dir;
    private final double distance;
    private final float width;
    @Nullable
    private final TextureAtlasSprite sprite;
    @Nullable
    private final Runnable impact;
    private final double speed;
    private final double length;
    private final float[] glow;
    private final float[] core;
    private double traveled;
    private double traveledO;

    public TracerParticle(ClientLevel level, Vec3 start, Vec3 dir, double distance, float width,
                          @Nullable TextureAtlasSprite sprite, double delay, @Nullable Runnable impact) {
        this(level, start, dir, distance, width, sprite, delay, impact,
                SPEED, LENGTH, RED_GLOW, RED_CORE);
    }

    public TracerParticle(ClientLevel level, Vec3 start, Vec3 dir, double distance, float width,
                          @Nullable TextureAtlasSprite sprite, double delay, @Nullable Runnable impact,
                          double speed, double length, float[] glow, float[] core) {
        super(level, start.x, start.y, start.z);
        this.start = start;
        this.dir = dir;
        this.distance = distance;
        this.width = width;
        this.sprite = sprite;
        this.impact = impact;
        this.speed = speed;
        this.length = length;
        this.glow = glow;
        this.core = core;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        // A negative start position delays the round's appearance by `delay` ticks.
        this.traveled = this.traveledO = -delay * speed;
        // The delay, the full flight, and two ticks of margin.
        this.lifetime = Mth.ceil((distance + length) / speed + delay) + 2;
    }

    @Override
    public void tick() {
        this.traveledO = this.traveled;
        // The age check caps the life, delay included.
        if (this.traveled >= this.distance + this.length || this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        // The impact fires once, at the step that carries the tip through the surface.
        boolean arriving = this.traveled < this.distance
                && this.traveled + this.speed >= this.distance;
        this.traveled += this.speed;
        if (arriving && this.impact != null) {
            this.impact.run();
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return this.sprite != null ? ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT
                : ParticleRenderType.NO_RENDER;
    }

    @Override
    public AABB getRenderBoundingBox(float partialTicks) {
        // The quad spans the segment rather than the particle position; never cull it wrongly.
        return AABB.INFINITE;
    }

    @Override
    protected int getLightColor(float partialTicks) {
        // Full block and sky light, so the streak glows regardless of surroundings.
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        if (this.sprite == null) {
            return;
        }
        // Head and tail of the streak along the segment, clamped to its ends.
        double elapsed = traveledO + (traveled - traveledO) * partialTicks;
        double head = Math.min(elapsed, this.distance);
        double tail = Math.max(elapsed - this.length, 0.0);
        // Before the delay elapses the head is negative and nothing is drawn.
        if (head <= tail) {
            return;
        }

        Vec3 cam = camera.getPosition();
        Vec3 p1 = this.start.add(this.dir.scale(tail)).subtract(cam);
        Vec3 p2 = this.start.add(this.dir.scale(head)).subtract(cam);
        Vec3 mid = p1.add(p2).scale(0.5);
        // The side axis is perpendicular to both view ray and flight direction, so the ribbon
        // faces the camera; it vanishes when looking straight along the shot, which is skipped
        // below.
        Vec3 side = mid.cross(this.dir);
        double sideLength = side.length();
        if (sideLength < 1.0E-6) {
            return;
        }
        // At 100 blocks the half width is at least 0.25, wider than any weapon's own width.
        float halfWidth = Math.max(this.width, (float) mid.length() * MIN_ANGULAR_WIDTH);
        Vec3 unit = side.scale(1.0 / sideLength);
        // Two passes over the same streak: a wide glow and a narrow bright core.
        ribbon(buffer, this.sprite, p1, p2, unit, halfWidth * 2.0F, this.glow[0], this.glow[1], this.glow[2], this.glow[3]);
        ribbon(buffer, this.sprite, p1, p2, unit, halfWidth * 0.6F, this.core[0], this.core[1], this.core[2], this.core[3]);
    }

    private void ribbon(VertexConsumer buffer, TextureAtlasSprite sprite, Vec3 p1, Vec3 p2, Vec3 side,
                        float halfWidth, float r, float g, float b, float alpha) {
        Vector3f s = new Vector3f((float) side.x * halfWidth, (float) side.y * halfWidth,
                (float) side.z * halfWidth);
        float u0 = sprite.getU0(), u1 = sprite.getU1(), v0 = sprite.getV0(), v1 = sprite.getV1();
        int light = getLightColor(0.0F);
        // The tail end is nearly transparent, the head end keeps the full alpha.
        float tailAlpha = alpha * 0.1F;
        // Vertices go tail, tail, head, head around the quad so the winding stays consistent.
        vertex(buffer, p1, s, -1, u0, v1, r, g, b, tailAlpha, light);
        vertex(buffer, p1, s, 1, u1, v1, r, g, b, tailAlpha, light);
        vertex(buffer, p2, s, 1, u1, v0, r, g, b, alpha, light);
        vertex(buffer, p2, s, -1, u0, v0, r, g, b, alpha, light);
    }

    private static void vertex(VertexConsumer buffer, Vec3 p, Vector3f side, int sign, float u, float v,
                               float r, float g, float b, float a, int light) {
        Vertices.particle(buffer, p.x + side.x * sign, p.y + side.y * sign, p.z + side.z * sign,
                u, v, r, g, b, a, light);
    }
}
