// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer;

/** Packed light: block light in bits 4-7, sky light in bits 20-23. */
public class LightTexture {
	public static final int FULL_BRIGHT = 0xF000F0;
	public static int pack(int blockLight, int skyLight) {
		return blockLight << 4 | skyLight << 20;
	}

}
