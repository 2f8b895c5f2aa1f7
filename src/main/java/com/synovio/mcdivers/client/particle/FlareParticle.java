/*
 * A client-side flare is simulated and drawn here. Each tick damps a velocity, adds gravity, moves
 * the particle and pushes the new position onto the front of a fixed-length trail. render draws
 * that trail as ribbons that widen and fade with age, then two camera-facing squares, core and
 * halo, at the interpolated head. spawn needs setSprites to have run first and otherwise adds
 * nothing, while create builds a flare from a given sprite without adding it to the particle
 * engine.
 */
package com.synovio.mcdivers.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synovio.mcdivers.client.render.Vertices;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A flare: a bright core with a halo that flickers and falls with drag and
 * gravity, leaving a smoke trail that widens and fades. It goes out
 * in its last ticks. It glows with its own light and is not culled by render box.
 * Client only.
 */
public class FlareParticle extends Particle {

    private static final int LIFETIME = 100;
    private static final int FADE_TICKS = 20;
    private static final double DRAG = 0.96;
    private static final double GRAVITY = 0.025;
    private static final int TRAIL_POINTS = 50;
    private static final float CORE = 0.6f;
    private static final float HALO = 1.75f;
    private static final float BODY_WIDTH = 0.15f;
    private static final float BODY_STEP = 0.04f;
    private static final float BEAM_ALPHA = 0.7f;

    /**
     * Shared by every flare; it stays null until setSprites is called.
     */
    @Nullable
    private static SpriteSet sprites;

    private final TextureAtlasSprite sprite;
    /**
     * Positions, newest first: index 0 is the current position, and higher indices are older
     * ticks.
     */
    private final Vec3[] trail = new Vec3[TRAIL_POINTS];
    /**
     * Number of filled trail slots, from 1 up to TRAIL_POINTS.
     */
    private int trailCount;
    private Vec3 velocity;

    public static void setSprites(SpriteSet registered) {
        sprites = registered;
    }

    public static FlareParticle create(ClientLevel level, Vec3 pos, Vec3 velocity, TextureAtlasSprite sprite) {
        return new FlareParticle(level, pos, velocity, sprite);
    }

    public static void spawn(ClientLevel level, Vec3 pos, Vec3 velocity) {
        if (sprites != null) {
            Minecraft.getInstance().particleEngine.add(new FlareParticle(level, pos, velocity,
                    sprites.get(level.random)));
        }
    }

    private FlareParticle(ClientLevel level, Vec3 pos, Vec3 velocity, TextureAtlasSprite sprite) {
        super(level, pos.x, pos.y, pos.z);
        this.sprite = sprite;
        this.velocity = velocity;
        this.hasPhysics = false;
        this.lifetime = LIFETIME;
        // Seeds the trail with the spawn point so the first tick has a previous point to shift
        // back.
        trail[0] = pos;
        trailCount = 1;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The comparison uses the age before the increment, so the flare moves on exactly LIFETIME
        // ticks and is removed on the next one.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        // Drag is applied before gravity: a velocity of (0, 1, 0) becomes (0, 0.96 - 0.025, 0) =
        // (0, 0.935, 0).
        this.velocity = this.velocity.scale(DRAG).add(0.0, -GRAVITY, 0.0);
        setPos(this.x + this.velocity.x, this.y + this.velocity.y, this.z + this.velocity.z);
        // Shifts every point one slot older and drops the oldest, freeing index 0 for the new
        // position.
        System.arraycopy(trail, 0, trail, 1, TRAIL_POINTS - 1);
        trail[0] = new Vec3(this.x, this.y, this.z);
        trailCount = Math.min(TRAIL_POINTS, trailCount + 1);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public AABB getRenderBoundingBox(float partialTick) {
        // The trail can reach far from the particle's position, so the particle is never culled by
        // its box.
        return AABB.INFINITE;
    }

    @Override
    protected int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT; // the flame has its own light
    }

    @Override
    public void render(VertexConsumer vc, Camera camera, float partialTick) {
        Vec3 cam = camera.getPosition();
        // Full brightness until the last FADE_TICKS; then it goes out.
        float fade = age < LIFETIME - FADE_TICKS ? 1f : Math.max(0f, (LIFETIME - age - partialTick) / FADE_TICKS);
        // Interpolated position, relative to the camera.
        Vec3 head = new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y), Mth.lerp(partialTick, zo, z))
                .subtract(cam);
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();

        // Trail: each segment is a ribbon perpendicular to the segment and to the line of sight.
        Vec3 previous = head;
        // Index 0 is skipped because the interpolated head stands in for it.
        for (int index = 1; index < trailCount; index++) {
            Vec3 point = trail[index].subtract(cam);
            Vec3 backward = point.subtract(previous);
            // Crossing the segment with the camera-to-point vector gives a side direction that is
            // perpendicular to both. It is zero when the segment is empty or along the line of
            // sight, and then the quad is skipped while previous still advances.
            Vec3 normal = backward.cross(previous);
            double normalLength = normal.length();
            if (normalLength > 1.0e-6) {
                normal = normal.scale(1.0 / normalLength);
                // These are half-widths, since the normal is applied on both sides: index 1 spans
                // 0.15 to 0.19, and index 49 reaches 0.15 + 0.04 * 49 = 2.11.
                float previousWidth = BODY_WIDTH + BODY_STEP * (index - 1);
                float width = BODY_WIDTH + BODY_STEP * index;
                // Alpha drops linearly toward the tail: index 1 ends at 0.7 * (1 - 1/50) = 0.686
                // times fade.
                float previousAlpha = BEAM_ALPHA * fade * (1f - (index - 1f) / TRAIL_POINTS);
                float alpha = BEAM_ALPHA * fade * (1f - (float) index / TRAIL_POINTS);
                // A single column of the sprite is sampled across the ribbon.
                float middleU = (u0 + u1) * 0.5f;
                vertex(vc, previous.subtract(normal.scale(previousWidth)), middleU, v0, 0.95f, 0.95f, 0.95f, previousAlpha);
                vertex(vc, previous.add(normal.scale(previousWidth)), middleU, v1, 0.95f, 0.95f, 0.95f, previousAlpha);
                vertex(vc, point.add(normal.scale(width)), middleU, v1, 0.95f, 0.95f, 0.95f, alpha);
                vertex(vc, point.subtract(normal.scale(width)), middleU, v0, 0.95f, 0.95f, 0.95f, alpha);
            }
            previous = point;
        }

        Quaternionf rotation = camera.rotation();
        float scintillation = age + partialTick;
        // The flicker factor stays between 0.7 and 1.0, and its phase is offset by x so flares at
        // different positions flicker apart. At fade 0 the size falls to 40%.
        float core = CORE * (0.4f + 0.6f * fade) * (0.85f + 0.15f * Mth.sin(scintillation * 2.9f
                + (float) (this.x * 7.0)) * Mth.sin(scintillation * 1.7f));
        float halo = HALO * (0.4f + 0.6f * fade)
                * (0.85f + 0.15f * Mth.sin(scintillation * 2.9f + (float) (this.x * 7.0)) * Mth.sin(scintillation * 1.7f));
        // Unit corners are rotated by the camera rotation so each square faces the viewer; size is
        // the half-extent.
        float[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        float[][] squareU = {{u1, v1}, {u1, v0}, {u0, v0}, {u0, v1}};
        for (int layer = 0; layer < 2; layer++) {
            float size = layer == 0 ? core : halo;
            for (int corner = 0; corner < 4; corner++) {
                Vector3f spin = new Vector3f(corners[corner][0], corners[corner][1], 0.0f)
                        .rotate(rotation).mul(size);
                // The core is warm white with alpha equal to fade, and the halo is orange at 0.45
                // of it.
                if (layer == 0) {
                    vertex(vc, head.add(spin.x(), spin.y(), spin.z()), squareU[corner][0],
                            squareU[corner][1], 1.0f, 0.97f, 0.90f, fade);
                } else {
                    vertex(vc, head.add(spin.x(), spin.y(), spin.z()), squareU[corner][0],
                            squareU[corner][1], 1.0f, 0.70f, 0.35f, 0.45f * fade);
                }
            }
        }
    }

    /**
     * Every vertex is written at full brightness, like getLightColor.
     */
    private void vertex(VertexConsumer vc, Vec3 point, float u, float v, float red, float green, float blue,
                        float alpha) {
        Vertices.particle(vc, point.x, point.y, point.z, u, v, red, green, blue, alpha, LightTexture.FULL_BRIGHT);
    }
}
