// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.util;

/** Packed colour helpers. */
public final class FastColor {
	private FastColor() {}

	public static final class ARGB32 {
		private ARGB32() {}

		public static int alpha(int c) { return c >>> 24; }

		public static int red(int c) { return c >> 16 & 255; }

		public static int green(int c) { return c >> 8 & 255; }

		public static int blue(int c) { return c & 255; }

		public static int color(int a, int r, int g, int b) {
			return a << 24 | r << 16 | g << 8 | b;
		}

		public static int colorFromFloat(float a, float r, float g, float b) {
			return color(Mth.floor(a * 255), Mth.floor(r * 255), Mth.floor(g * 255), Mth.floor(b * 255));
		}
	}
}
