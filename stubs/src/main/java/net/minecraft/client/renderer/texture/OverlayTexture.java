// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates: u is the white flash (0-15), v picks red hurt tint (3) or none (10). */
public class OverlayTexture {
	public static final int NO_WHITE_U = 0;
	public static final int RED_OVERLAY_V = 3;
	public static final int WHITE_OVERLAY_V = 10;
	public static final int NO_OVERLAY = pack(NO_WHITE_U, WHITE_OVERLAY_V);

	public static int u(float whiteOverlayProgress) {
		return (int) (whiteOverlayProgress * 15.0F);
	}

	public static int v(boolean hurt) {
		return hurt ? RED_OVERLAY_V : WHITE_OVERLAY_V;
	}

	public static int pack(int u, int v) {
		return u | v << 16;
	}

	public static int pack(float u, boolean hurt) {
		return pack(u(u), v(hurt));
	}
}
