// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/**
 * One baked face: four vertices in the block format, eight ints each (position as float bits, colour, uv as float
 * bits, packed light, packed normal), its facing, sprite, tint and shading.
 */
public class BakedQuad {
	protected final int[] vertices;
	/**
	 * No getters for tint, sprite or shade here, unlike Minecraft.
	 */
	protected final int tintIndex;
	protected final Direction direction;
	protected final TextureAtlasSprite sprite;
	private final boolean shade;

	public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
		this.vertices = vertices;
		this.tintIndex = tintIndex;
		this.direction = direction;
		this.sprite = sprite;
		this.shade = shade;
	}

	public int[] getVertices() {
		return vertices;
	}

	public Direction getDirection() {
		return direction;
	}
}
