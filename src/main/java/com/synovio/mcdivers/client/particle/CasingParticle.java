package com.synovio.mcdivers.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synovio.mcdivers.client.ClientConfig;
import com.synovio.mcdivers.client.render.Vertices;
import com.synovio.mcdivers.registry.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A casing ejected by a gun: an elongated rectangular prism that flies with
 * gravity, bounces with loss, tinks on touching the ground and lies down. Lying,
 * it stays for the configured seconds and then shrinks until it disappears. Client
 * only.
 *
 * <p>Optionally it takes an extra {@link Surface} it can bounce on and lie
 * on; if that stops being valid, the casing flies again.
 *
 * <p>The tink is capped per tick across the whole client and by distance to the camera.
 */
public class CasingParticle extends Particle {

    private static final float LENGTH = 0.13f;
    private static final float DIAMETER = 0.045f;
    private static final double GRAVITY = 0.04;
    private static final double AIR_DRAG = 0.98;
    /** Fraction of the vertical speed kept when bouncing on the ground. */
    private static final double BOUNCE = 0.35;
    /** Fraction of the speed kept when bouncing off a wall. */
    private static final double WALL_BOUNCE = 0.30;
    private static final double GROUND_FRICTION = 0.60;
    /** Minimum impact speed to bounce; below it the casing lies down. */
    private static final double MIN_BOUNCE_SPEED = 0.08;
    /** Maximum flight ticks before it is removed. */
    private static final int MAX_FLIGHT_TICKS = 100;
    private static final int SHRINK_TICKS = 20;
    /** Minimum vertical component of the normal for the surface to count as ground. */
    private static final double FLAT_ENOUGH = 0.85;
    /** Cap on tinks per tick across the whole client. */
    private static final int TINKS_PER_TICK = 2;
    /** Maximum distance to the camera at which the tink is heard. */
    private static final double TINK_DISTANCE = 24.0;
    /**
     * Long.MIN_VALUE never matches a real game time, so the first tink always resets the per-tick
     * budget.
     */
    private static long tinkTick = Long.MIN_VALUE;
    private static int tinksThisTick;

    /** Extra surface under the casing; valid() = false sends it back to flight. */
    public interface Surface {
        boolean valid();
        /** The height under (x, z), NaN if there is no known surface right there. */
        double height(double x, double z);
        /** Unit normal of the surface. */
        Vec3 normal();
    }

    private final TextureAtlasSprite sprite;
    private final float size;
    @Nullable
    private final Surface surface;
    private boolean onSurface;

    /** Turn about the vertical axis (yaw) and tumble, with their speeds. */
    private float yaw, yawO;
    private float tumble, tumbleO;
    private float yawSpin, tumbleSpin;

    private boolean touchedGround;
    private int landedAge = -1;
    private int flightStartAge;
    private int shrinkAge = -1;
    /** Cell it takes while lying; managed by {@link CasingTracker}. */
    @Nullable
    Long areaKey;

    public CasingParticle(ClientLevel level, double x, double y, double z,
                          double xd, double yd, double zd, TextureAtlasSprite sprite, float size) {
        this(level, x, y, z, xd, yd, zd, sprite, size, null);
    }

    public CasingParticle(ClientLevel level, double x, double y, double z,
                          double xd, double yd, double zd, TextureAtlasSprite sprite, float size,
                          @Nullable Surface surface) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.size = size;
        this.surface = surface;

        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.hasPhysics = true;
        // With an effectively unbounded lifetime, the base particle age check never removes the
        // casing. Only tick() decides when it goes.
        this.lifetime = Integer.MAX_VALUE; // tick() controls the life: capped flight and life on the ground

        // The collision box is a square with the diameter as its side, scaled by size. The length
        // of the casing is ignored for collisions.
        setSize(DIAMETER * size, DIAMETER * size);
        this.yaw = this.yawO = random.nextFloat() * Mth.TWO_PI;
        this.tumble = this.tumbleO = random.nextFloat() * Mth.TWO_PI;
        this.yawSpin = (random.nextFloat() - 0.5F) * 0.8F;
        this.tumbleSpin = (0.5F + random.nextFloat() * 0.5F) * (random.nextBoolean() ? 1 : -1);

        CasingTracker.spawned(this, level);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.yawO = this.yaw;
        this.tumbleO = this.tumble;
        this.age++;

        // Shrinking: it finishes and goes.
        if (shrinkAge >= 0 && age - shrinkAge >= SHRINK_TICKS) {
            remove();
            return;
        }

        // The surface is no longer valid: it flies again and frees its cell.
        if (landedAge >= 0 && onSurface && (surface == null || !surface.valid())) {
            landedAge = -1;
            onSurface = false;
            // The flight cap restarts from the moment the casing is lifted, not from when it
            // spawned.
            flightStartAge = age;
            CasingTracker.lifted(this);
        }

        // Lying: it stays until its configured lifetime is up.
        if (landedAge >= 0) {
            // Seconds are converted to ticks at 20 per second. For example, 30 s gives 600 ticks.
            int lifetimeTicks = ClientConfig.CASINGS_LIFETIME_SECONDS.get() * 20;
            if (shrinkAge < 0 && age - landedAge >= lifetimeTicks) {
                expire();
            }
            // A lying casing does not move or spin. It only waits out its lifetime or shrinks.
            return;
        }

        // Flight too long without touching ground: lifetime cap.
        if (age - flightStartAge > MAX_FLIGHT_TICKS) {
            remove();
            return;
        }

        fly();
    }

    /** Ballistic flight with vanilla collision and bounce with loss; each bounce
     *  slows the spin until the casing lies down. */
    private void fly() {
        this.yd -= GRAVITY;
        Vec3 want = new Vec3(this.xd, this.yd, this.zd);
        // A null entity and an empty shape list mean the casing collides only with the level's
        // blocks.
        Vec3 got = Entity.collideBoundingBox(null, want, this.getBoundingBox(), this.level, List.of());

        if (got.lengthSqr() > 0) {
            this.setBoundingBox(this.getBoundingBox().move(got));
            this.setLocationFromBoundingbox();
        }
        // Against a wall it bounces back reversed and damped; in the air, drag.
        this.xd = got.x != want.x ? -want.x * WALL_BOUNCE : this.xd * AIR_DRAG;
        this.zd = got.z != want.z ? -want.z * WALL_BOUNCE : this.zd * AIR_DRAG;

        // The epsilon ignores rounding noise, so only a real upward clip counts as landing.
        if (want.y < 0 && got.y > want.y + 1.0E-7) {
            // Contact with the ground (the collision lifted it to its height).
            if (!this.touchedGround) {
                this.touchedGround = true;
                tink();
            }
            // The bounce keeps 35% of the fall speed. For example, a fall of 0.3 gives yd = 0.105,
            // and falls of 0.08 or less lie down instead.
            double impact = -want.y;
            if (impact > MIN_BOUNCE_SPEED) {
                this.yd = impact * BOUNCE;
                this.xd *= GROUND_FRICTION;
                this.zd *= GROUND_FRICTION;
                this.yawSpin *= 0.5F;
                this.tumbleSpin *= 0.6F;
            } else {
                lieDown();
                return;
            }
        } else if (want.y > 0 && got.y < want.y) {
            this.yd = 0; // ceiling
        } else {
            this.yd *= AIR_DRAG;
        }

        this.yaw += this.yawSpin;
        this.tumble += this.tumbleSpin;

        // Extra surface: it can bounce it or lay it down on top.
        if (surface != null && surface.valid() && hitSurface(surface)) {
            onSurface = true;
            lieDown();
        }
    }

    /** Hits the surface: if it is nearly flat it bounces as on the ground or, if the
     *  impact is too weak for a little hop, asks to lie down; if it is sloped it is
     *  reflected about the normal with loss. Returns true if it should lie down. */
    private boolean hitSurface(Surface surface) {
        double ty = surface.height(this.x, this.z);
        if (Double.isNaN(ty)) return false; // no known surface at this point
        // Being above the surface means no contact yet.
        if (this.y >= ty) return false;
        // If on the previous tick it was already well below the surface, there is no contact.
        if (this.yo < ty - 0.25) return false;
        Vec3 n = surface.normal();
        // This is the dot product of the velocity with the surface normal.
        double vn = this.xd * n.x + this.yd * n.y + this.zd * n.z; // negative if heading into the surface
        // It rests on the surface.
        this.setPos(this.x, ty, this.z);
        if (vn >= 0) return false;
        if (!this.touchedGround) {
            this.touchedGround = true;
            tink();
        }
        if (n.y >= FLAT_ENOUGH) {
            // This is the same threshold as on the ground. A slow impact lies down instead of
            // making a tiny hop.
            if (-this.yd <= MIN_BOUNCE_SPEED) return true;
            this.yd = -this.yd * BOUNCE;
            this.xd *= GROUND_FRICTION;
            this.zd *= GROUND_FRICTION;
            this.yawSpin *= 0.5F;
            this.tumbleSpin *= 0.6F;
            return false;
        }
        // Sloped: partial reflection about the normal, with loss.
        double k = 1.3 * vn;
        this.xd = (this.xd - k * n.x) * 0.85;
        this.yd = (this.yd - k * n.y) * 0.85;
        this.zd = (this.zd - k * n.z) * 0.85;
        return false;
    }

    /** Lies down: stops, straightens the tumble onto a face and, if it is not
     *  shrinking, registers its cell with the tracker. */
    private void lieDown() {
        this.xd = this.yd = this.zd = 0;
        this.landedAge = this.age;
        // It ends up resting on one of its faces.
        this.tumble = this.tumbleO = Math.round(this.tumble / Mth.PI) * Mth.PI;
        this.yawO = this.yaw;
        // A casing that is already shrinking does not take a cell, so it cannot count against the
        // per-cell cap.
        if (this.shrinkAge < 0) {
            CasingTracker.landed(this, this.x, this.z);
        }
    }

    /** Starts shrinking and leaves the tracker. */
    void expire() {
        if (this.shrinkAge < 0) {
            // The first expire sets the start of the shrink. Later calls do not restart it.
            this.shrinkAge = this.age;
        }
        CasingTracker.forget(this);
    }

    /** Tink on touching the ground, capped per tick and by distance to the camera. */
    private void tink() {
        Minecraft mc = Minecraft.getInstance();
        long now = level.getGameTime();
        // The counters are static, so the budget of 2 is shared by every casing on the client
        // within one game tick.
        if (now != tinkTick) { // budget per tick of the world clock
            tinkTick = now;
            tinksThisTick = 0;
        }
        if (tinksThisTick >= TINKS_PER_TICK) return;
        // Squared distances are compared, so the limit is 24² = 576.
        double fromCam = mc.gameRenderer.getMainCamera().getPosition().distanceToSqr(x, y, z);
        if (fromCam > TINK_DISTANCE * TINK_DISTANCE) return;
        tinksThisTick++;
        level.playLocalSound(x, y, z, ModSounds.CASING_LAND.get(), SoundSource.NEUTRAL,
                0.15F, 1.7F + random.nextFloat() * 0.4F, false);
    }

    @Override
    public void remove() {
        super.remove();
        CasingTracker.forget(this);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    @Override
    public void render(VertexConsumer vc, Camera camera, float partialTick) {
        float scale = this.size;
        if (this.shrinkAge >= 0) {
            // t goes from 0 to 1 over SHRINK_TICKS, with partialTick for smooth scaling. The
            // casing is drawn at (1 - t) of its size.
            float t = Mth.clamp((this.age - this.shrinkAge + partialTick) / SHRINK_TICKS, 0.0F, 1.0F);
            scale *= (1.0F - t);
            if (scale <= 0.0F) return;
        }

        Vec3 camPos = camera.getPosition();
        float hw = DIAMETER * scale / 2.0f; // half the width (and thickness)
        float hl = LENGTH * scale / 2.0f;   // half the length of the cartridge
        float px = (float) (Mth.lerp(partialTick, this.xo, this.x) - camPos.x);
        // Half the thickness upward: the cartridge sits on the floor instead of
        // burying its axis.
        float py = (float) (Mth.lerp(partialTick, this.yo, this.y) - camPos.y)
                + DIAMETER * this.size / 2.0f;
        float pz = (float) (Mth.lerp(partialTick, this.zo, this.z) - camPos.z);
        Quaternionf rot = new Quaternionf()
                .rotationY(Mth.lerp(partialTick, this.yawO, this.yaw))
                .rotateX(Mth.lerp(partialTick, this.tumbleO, this.tumble));

        int light = getLightColor(partialTick);
        // The six faces of the prism; the rear end cap of the length, darker.
        face(vc, rot, px, py, pz, light, 0, 1, hw, hl, 1.0F);
        face(vc, rot, px, py, pz, light, 0, -1, hw, hl, 1.0F);
        face(vc, rot, px, py, pz, light, 1, 1, hw, hl, 1.0F);
        face(vc, rot, px, py, pz, light, 1, -1, hw, hl, 1.0F);
        face(vc, rot, px, py, pz, light, 2, 1, hw, hl, 1.0F);
        face(vc, rot, px, py, pz, light, 2, -1, hw, hl, 0.7F);
    }

    /** One face of the prism on {@code axis}, on side {@code sign}; on the negative
     *  side the corner order is reversed so that it faces outward. */
    private void face(VertexConsumer vc, Quaternionf rot, float px, float py, float pz, int light,
                      int axis, int sign, float hw, float hl, float baseTint) {
        float[] half = {hw, hw, hl}; // half width in x/y, half length in z (cartridge)
        // a and b are the other two axes in cyclic order. Swapping them on the negative side
        // reverses the winding, so both faces are front-facing.
        int a = (axis + 1) % 3;
        int b = (axis + 2) % 3;
        if (sign < 0) { // reverses the winding of the quad
            int t = a; a = b; b = t;
        }
        Vector3f n = rot.transform(axisVec(axis, sign, 1.0f));
        // Shade ranges from 0.5 for a face pointing down to 1.0 for a face pointing up, times the
        // tint.
        float shade = (0.75f + 0.25f * n.y) * baseTint; // lighter the more it faces up
        float[][] ca = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        float[][] uv = {
                {sprite.getU0(), sprite.getV1()},
                {sprite.getU1(), sprite.getV1()},
                {sprite.getU1(), sprite.getV0()},
                {sprite.getU0(), sprite.getV0()}
        };
        for (int i = 0; i < 4; i++) {
            Vector3f p = new Vector3f();
            setAxis(p, axis, sign * half[axis]);
            setAxis(p, a, ca[i][0] * half[a]);
            setAxis(p, b, ca[i][1] * half[b]);
            rot.transform(p);
            Vertices.particle(vc, px + p.x, py + p.y, pz + p.z,
                    uv[i][0], uv[i][1], shade, shade, shade, 1.0f, light);
        }
    }

    private static Vector3f axisVec(int a, int sign, float mag) {
        Vector3f v = new Vector3f();
        setAxis(v, a, sign * mag);
        return v;
    }

    private static void setAxis(Vector3f v, int a, float value) {
        switch (a) {
            case 0 -> v.x = value;
            case 1 -> v.y = value;
            default -> v.z = value;
        }
    }
}
