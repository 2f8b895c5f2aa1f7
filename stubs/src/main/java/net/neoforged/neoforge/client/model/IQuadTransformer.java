// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

/**
 * Changes baked quads; its constants give the layout of a quad's vertex data (the block vertex format,
 * 8 ints per vertex: position 3 floats, colour, uv 2 floats, packed light, packed normal).
 */
public interface IQuadTransformer {
	int STRIDE = 8;
	int POSITION = 0;
	int COLOR = 3;
	int UV0 = 4;
	int UV2 = 6;
	int NORMAL = 7;

	void processInPlace(BakedQuad quad);
}
