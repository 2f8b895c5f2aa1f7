// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** An atlas that places each sprite asked for in the next free cell of a 64 x 64 grid; cell 0 is the missing sprite. */
public class TextureAtlas {
	public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
	public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
	public static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");
	private static final int GRID = 64;

	private final ResourceLocation location;
	private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

	public TextureAtlas(ResourceLocation location) {
		this.location = location;
		getSprite(MISSING);
	}

	public synchronized TextureAtlasSprite getSprite(ResourceLocation name) {
		TextureAtlasSprite sprite = sprites.get(name);
		// Unseen names get new cells here; the game's atlas returns the missing sprite.
		if (sprite == null) {
			int cell = sprites.size();
			if (cell >= GRID * GRID) {
				return sprites.get(MISSING);
			}
			float u = (cell % GRID) / (float) GRID;
			float v = (cell / GRID) / (float) GRID;
			sprite = new TextureAtlasSprite(location, name, u, v, u + 1.0F / GRID, v + 1.0F / GRID);
			sprites.put(name, sprite);
		}
		return sprite;
	}
}
