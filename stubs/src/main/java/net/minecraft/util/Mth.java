// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.util;

/** Math helpers. */
public final class Mth {
	public static final float PI = (float) Math.PI;
	public static final float HALF_PI = (float) (Math.PI / 2);
	public static final float TWO_PI = (float) (Math.PI * 2);
	public static final float DEG_TO_RAD = (float) (Math.PI / 180);
	public static final float RAD_TO_DEG = (float) (180 / Math.PI);
	public static final float EPSILON = 1.0E-5f;

	private Mth() {}

	public static float sin(float rad) { return (float) Math.sin(rad); }

	public static float cos(float rad) { return (float) Math.cos(rad); }

	public static float sqrt(float v) { return (float) Math.sqrt(v); }

	public static int floor(float v) { return (int) Math.floor(v); }

	public static int floor(double v) { return (int) Math.floor(v); }

	public static long lfloor(double v) { return (long) Math.floor(v); }

	public static int ceil(float v) { return (int) Math.ceil(v); }

	public static int ceil(double v) { return (int) Math.ceil(v); }

	public static float abs(float v) { return Math.abs(v); }

	public static int abs(int v) { return Math.abs(v); }

	public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

	public static long clamp(long v, long min, long max) { return Math.min(Math.max(v, min), max); }

	public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

	public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

	public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }

	public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

	public static int lerpInt(float delta, int start, int end) { return start + floor(delta * (end - start)); }

	public static double inverseLerp(double v, double start, double end) { return (v - start) / (end - start); }

	public static float inverseLerp(float v, float start, float end) { return (v - start) / (end - start); }

	public static double clampedLerp(double start, double end, double delta) {
		return delta < 0 ? start : delta > 1 ? end : lerp(delta, start, end);
	}

	public static float clampedLerp(float start, float end, float delta) {
		return delta < 0 ? start : delta > 1 ? end : lerp(delta, start, end);
	}

	public static double map(double v, double fromMin, double fromMax, double toMin, double toMax) {
		return lerp(inverseLerp(v, fromMin, fromMax), toMin, toMax);
	}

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

	public static int wrapDegrees(int deg) {
		int i = deg % 360;
		if (i >= 180) i -= 360;
		if (i < -180) i += 360;
		return i;
	}

	public static float rotLerp(float delta, float start, float end) {
		return start + delta * wrapDegrees(end - start);
	}

	public static double rotLerp(double delta, double start, double end) {
		return start + delta * wrapDegrees(end - start);
	}

	public static double atan2(double y, double x) { return Math.atan2(y, x); }

	public static float frac(float v) { return v - floor(v); }

	public static double frac(double v) { return v - lfloor(v); }

	public static int square(int v) { return v * v; }

	public static float square(float v) { return v * v; }

	public static double square(double v) { return v * v; }

	public static long square(long v) { return v * v; }

	public static double length(double x, double y) { return Math.sqrt(x * x + y * y); }

	public static double length(double x, double y, double z) { return Math.sqrt(x * x + y * y + z * z); }

	public static double lengthSquared(double x, double y) { return x * x + y * y; }

	public static double lengthSquared(double x, double y, double z) { return x * x + y * y + z * z; }

	public static float invSqrt(float v) { return 1.0f / (float) Math.sqrt(v); }

	public static double invSqrt(double v) { return 1.0 / Math.sqrt(v); }

	public static boolean equal(float a, float b) { return Math.abs(b - a) < EPSILON; }

	public static boolean equal(double a, double b) { return Math.abs(b - a) < EPSILON; }

	public static int positiveModulo(int v, int m) { return Math.floorMod(v, m); }

	public static float positiveModulo(float v, float m) { return (v % m + m) % m; }

	public static double positiveModulo(double v, double m) { return (v % m + m) % m; }

	public static float nextFloat(RandomSource random, float min, float max) {
		return min >= max ? min : random.nextFloat() * (max - min) + min;
	}

	public static double nextDouble(RandomSource random, double min, double max) {
		return min >= max ? min : random.nextDouble() * (max - min) + min;
	}

	public static int nextInt(RandomSource random, int min, int max) {
		return min >= max ? min : random.nextInt(max - min + 1) + min;
	}

	public static float smoothstep(float x) {
		return x * x * x * (x * (x * 6 - 15) + 10);
	}

	public static int color(float r, float g, float b) {
		return color(floor(r * 255), floor(g * 255), floor(b * 255));
	}

	public static int color(int r, int g, int b) {
		return (r & 255) << 16 | (g & 255) << 8 | b & 255;
	}
}
