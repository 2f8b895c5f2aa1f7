// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.util;

/** Math helpers. */
public final class Mth {
	public static final float PI = (float) Math.PI;
	public static final float HALF_PI = (float) (Math.PI / 2);
	public static final float TWO_PI = (float) (Math.PI * 2);
	public static final float DEG_TO_RAD = (float) (Math.PI / 180);
	public static final float RAD_TO_DEG = 180.0F / (float) Math.PI;

	private Mth() {}

	/**
	 * Exact Math calls, unlike the host, whose sin and cos read a precomputed table, so their
	 * results can differ slightly from these.
	 */
	public static float sin(float rad) { return (float) Math.sin(rad); }

	public static float cos(float rad) { return (float) Math.cos(rad); }

	public static float sqrt(float v) { return (float) Math.sqrt(v); }

	public static int floor(float v) { return (int) Math.floor(v); }

	public static int floor(double v) { return (int) Math.floor(v); }

	public static long lfloor(double v) { return (long) Math.floor(v); }

	public static int ceil(double v) { return (int) Math.ceil(v); }

	public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

	public static long clamp(long v, long min, long max) { return Math.min(Math.max(v, min), max); }

	public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

	public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

	public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }

	public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

	public static float wrapDegrees(float deg) {
		float f = deg % 360;
		if (f >= 180) f -= 360;
		if (f < -180) f += 360;
		return f;
	}

	public static double wrapDegrees(double deg) {
		double d = deg % 360;
		if (d >= 180) d -= 360;
		if (d < -180) d += 360;
		return d;
	}

	public static float rotLerp(float delta, float start, float end) {
		return start + delta * wrapDegrees(end - start);
	}

	/**
	 * Exact Math.atan2, unlike the host's Mth, which computes its own faster approximation.
	 */
	public static double atan2(double y, double x) { return Math.atan2(y, x); }

	public static float frac(float v) { return v - floor(v); }

	public static double frac(double v) { return v - lfloor(v); }
}
