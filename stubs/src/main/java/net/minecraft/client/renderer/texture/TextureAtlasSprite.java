// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A sprite's place on its atlas, as normalised texture coordinates. */
public class TextureAtlasSprite {
	private final ResourceLocation atlasLocation;
	private final ResourceLocation name;
	private final float u0;
	private final float u1;
	private final float v0;
	private final float v1;

	public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name, float u0, float v0, float u1, float v1) {
		this.atlasLocation = atlasLocation;
		this.name = name;
		this.u0 = u0;
		this.v0 = v0;
		this.u1 = u1;
		this.v1 = v1;
	}

	public float getU0() {
		return u0;
	}

	public float getU1() {
		return u1;
	}

	public float getV0() {
		return v0;
	}

	public float getV1() {
		return v1;
	}

	/** Atlas u of a point at the given fraction (0-1) across the sprite. */
	public float getU(float fraction) {
		return u0 + (u1 - u0) * fraction;
	}

	public float getV(float fraction) {
		return v0 + (v1 - v0) * fraction;
	}

	@Override
	public String toString() {
		return "TextureAtlasSprite{name='" + name + "', u0=" + u0 + ", u1=" + u1 + ", v0=" + v0 + ", v1=" + v1 + "}";
	}
}
