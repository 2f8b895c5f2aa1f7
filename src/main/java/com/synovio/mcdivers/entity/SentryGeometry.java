package com.synovio.mcdivers.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The sentry turret's geometry and deploy kinematics, as constants and pure functions.
 */
public final class SentryGeometry {

	private SentryGeometry() {}

	/** Height of the gun axis. */
	public static final double GUN_AXIS = 1.6;

	/** Muzzle distance for each gun. */
	public static final double MUZZLE_MG = 1.26;

	public static final double MUZZLE_GATLING = 1.34;

	/** Ejection port point for each gun. */
	public static final Vec3 PORT_MG = new Vec3(0.17, 0.06, -0.08);
	public static final Vec3 PORT_GATLING = new Vec3(0.21, 0.08, -0.12);

	/** Top face of the housing. */
	public static final double DECK_Y = 0.5;

	public static final double DECK_R = 0.62;
	public static final double HOLE_R = 0.55;
	public static final double SKIRT_R = 0.85;
	/** Radius and height of the door hinges. */
	public static final double DOOR_HINGE_R = 0.64;
	public static final double DOOR_HINGE_Y = 0.51;

	/** Diagonal azimuths the four doors sit at. */
	public static final float[] DOOR_ANGLES = {45f, 135f, 225f, 315f};
	/** Door open angle in degrees. */
	public static final float DOOR_OPEN = 188.533f;

	public static final double CAP_H = 0.55;
	public static final double CAP_TOP_R = 0.24;
	public static final double PLINTH_TOP = 0.9;

	public static final double RISE = 2.4;

	/** Spacing of cartridges along the feed belt. */
	public static final double BELT_PITCH = 0.034;
	/** Control points of each gun's feed belt. */
	public static final Vec3[] BELT_MG = {
			new Vec3(-0.235, -0.040, 0.05),
			new Vec3(-0.235, 0.070, 0.05),
			new Vec3(-0.205, 0.115, 0.05),
			new Vec3(-0.155, 0.120, 0.05)
	};
	public static final Vec3[] BELT_GATLING = {
			new Vec3(-0.160, -0.170, 0.07),
			new Vec3(-0.250, -0.100, 0.07),
			new Vec3(-0.258, 0.020, 0.07),
			new Vec3(-0.195, 0.080, 0.07)
	};

	// --- deploy kinematics ---

	public static float doorsOpen(float deploy) {
		// Doors swing open over the first 35% of deploy; the body starts rising once 0.2 is past,
		// while they are still opening.
		return smoothstep(0.0f, 0.35f, deploy);
	}

	/**
	 * Vertical offset of the body while deploying: lowered by RISE until deploy passes 0.2, fully
	 * raised by 0.75.
	 */
	public static float riseOffset(float deploy) {
		// At deploy 0 the offset is -2.4; at 0.475 smoothstep gives 0.5, so the offset is -1.2;
		// from 0.75 on it is 0.
		return (float) (-RISE * (1f - smoothstep(0.2f, 0.75f, deploy)));
	}

	/**
	 * Gun pitch during deploy: straight up until deploy passes 0.7, then eased onto the aim pitch.
	 */
	public static float gunPitch(float deploy, float aimPitch) {
		float lower = smoothstep(0.7f, 1f, deploy);
		// At lower 0 the pitch is -90 (straight up); at lower 1 it equals aimPitch exactly, e.g.
		// aimPitch 10 at deploy 0.85 gives -90 + 100 * 0.5 = -40.
		return -90f + (aimPitch + 90f) * lower;
	}

	public static float smoothstep(float a, float b, float x) {
		// Clamping keeps the result at 0 below a and 1 above b; a and b must differ or the
		// division is by zero.
		float t = Mth.clamp((x - a) / (b - a), 0f, 1f);
		return t * t * (3f - 2f * t);
	}

	// --- the gun frame ---

	/** Rotates a gun-space point by the gun's pitch and yaw. */
	public static Vec3 gunPoint(float yaw, float pitch, Vec3 local) {
		// Pitch is applied in gun space first, then yaw; the order matters since the two rotations
		// do not commute.
		return rotY(rotX(local, -pitch), 180f - yaw);
	}

	public static Vec3 rotX(Vec3 v, float degrees) {
		float c = Mth.cos(degrees * Mth.DEG_TO_RAD), s = Mth.sin(degrees * Mth.DEG_TO_RAD);
		// Rotation about the X axis; x is left unchanged.
		return new Vec3(v.x, v.y * c - v.z * s, v.y * s + v.z * c);
	}

	public static Vec3 rotY(Vec3 v, float degrees) {
		float c = Mth.cos(degrees * Mth.DEG_TO_RAD), s = Mth.sin(degrees * Mth.DEG_TO_RAD);
		// Rotation about the Y axis; y is left unchanged.
		return new Vec3(v.x * c + v.z * s, v.y, -v.x * s + v.z * c);
	}
}
