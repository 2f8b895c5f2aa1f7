package com.synovio.mcdivers.entity;

import net.minecraft.world.phys.Vec3;

/**
 * Model-space pose constants for the Guard Dog drone, shared by the entity and the renderer.
 */
public final class GuardDogGeometry {

    public static final float[][] PODS = {
            { -0.34f, 0.06f, -0.20f, 1.0f }, { 0.34f, 0.06f, -0.20f, 1.0f },
            { -0.31f, 0.05f, 0.22f, 0.90f }, { 0.31f, 0.05f, 0.22f, 0.90f }
    };

    public static final float POD_TILT = -30.0f;
    public static final float FAN_Y = -0.025f;

    /** Point the gun pitches around. */
    public static final Vec3 GUN_PIVOT = new Vec3(0.0, -0.170, -0.020);

    /** Muzzle in gun-local coordinates. */
    public static final Vec3 MUZZLE = new Vec3(0.0, -0.055, -0.445);
    private static final float MAX_ELEVATION = 80.0f;
    private static final float MAX_DEPRESSION = 60.0f;

    /** Side port in gun-local coordinates. */
    public static final Vec3 PORT = new Vec3(0.047, -0.045, 0.0);

    /** Eight magazine slots on the backpack, two per row. */
    public static final Vec3[] PACK_SLOTS = new Vec3[8];

    static {
        for (int i = 0; i < PACK_SLOTS.length; i++) {
            double scale = 0.85;
            // Slots alternate between x = ±0.105 and drop 0.150 per pair, all scaled by 0.85; slot
            // 3 sits at (0.089, -0.230, 0.085).
            PACK_SLOTS[i] = new Vec3((i % 2 == 0 ? -0.105 : 0.105) * scale, (-0.120 - 0.150 * (i / 2)) * scale,
                    0.100 * scale);
        }
    }

    private GuardDogGeometry() {
    }

    /** Clamps the aim pitch to the gun's travel. */
    public static float gunPitch(float aimPitch) {
        // Negative pitch is elevation: the gun travels from 80° up to 60° down.
        return Math.max(-MAX_ELEVATION, Math.min(MAX_DEPRESSION, aimPitch));
    }

    /** Maps a model-local gun point to world space without changing authored coordinates. */
    public static Vec3 gunPoint(float yaw, float pitch, Vec3 local) {
        // The gun-local point is pitched first, then offset by the pivot, then the whole drone is
        // yawed by 180 - yaw, which turns model-forward (-z) toward the aim.
        return SentryGeometry.rotY(GUN_PIVOT.add(SentryGeometry.rotX(local, -pitch)), 180.0f - yaw);
    }
}
