// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.resources.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Fixed quads: the unculled ones and, per side, those culled against it. */
public class SimpleBakedModel implements BakedModel {
	private final List<BakedQuad> unculledFaces;
	private final Map<Direction, List<BakedQuad>> culledFaces;

	public SimpleBakedModel(List<BakedQuad> unculledFaces, Map<Direction, List<BakedQuad>> culledFaces) {
		this.unculledFaces = List.copyOf(unculledFaces);
		this.culledFaces = new EnumMap<>(Direction.class);
		culledFaces.forEach((side, quads) -> this.culledFaces.put(side, List.copyOf(quads)));
	}

	@Override
	public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
		return side == null ? unculledFaces : culledFaces.getOrDefault(side, List.of());
	}
}
