// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Hands out a vertex consumer per render type. */
public interface MultiBufferSource {
	VertexConsumer getBuffer(RenderType renderType);

	/**
	 * The immediate source: one open builder per render type. As in the host, asking for another render type
	 * ends (draws) the one asked for before it, so a consumer kept past that throws "Not building!".
	 * Every draw is recorded with its vertices, in order.
	 */
	class BufferSource implements MultiBufferSource {
		private final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();
		private final List<Draw> draws = new ArrayList<>();
		private RenderType lastSharedType;

		@Override
		public VertexConsumer getBuffer(RenderType renderType) {
			BufferBuilder builder = startedBuilders.get(renderType);
			if (builder != null) {
				return builder;
			}
			// The host keeps fixed buffers open for some types; here each new type ends the last
			// one.
			if (lastSharedType != null) {
				endBatch(lastSharedType);
			}
			builder = new BufferBuilder(renderType.mode(), renderType.format());
			startedBuilders.put(renderType, builder);
			lastSharedType = renderType;
			return builder;
		}

		public void endLastBatch() {
			if (lastSharedType != null) {
				endBatch(lastSharedType);
			}
		}

		public void endBatch() {
			for (RenderType type : new ArrayList<>(startedBuilders.keySet())) {
				endBatch(type);
			}
		}

		/** Draws what was built for the type: its render state is set up, the vertices recorded, the state cleared. */
		public void endBatch(RenderType renderType) {
			BufferBuilder builder = startedBuilders.remove(renderType);
			if (renderType == lastSharedType) {
				lastSharedType = null;
			}
			if (builder == null) {
				return;
			}
			List<BufferBuilder.Vertex> vertices = builder.build();
			if (vertices.isEmpty()) {
				return;
			}
			// The host sorts the quads of sortOnUpload types first; here they stay unsorted.
			renderType.setupRenderState();
			draws.add(new Draw(renderType, vertices));
			renderType.clearRenderState();
		}

		/** Every draw so far, oldest first. */
		public List<Draw> draws() {
			return Collections.unmodifiableList(draws);
		}

		/** Vertices drawn or still building for the render type. */
		public int vertexCount(RenderType renderType) {
			int count = 0;
			for (Draw draw : draws) {
				if (draw.renderType() == renderType) {
					count += draw.vertices().size();
				}
			}
			BufferBuilder open = startedBuilders.get(renderType);
			return open != null ? count + open.vertexCount() : count;
		}

		/** Forgets the recorded draws (the next frame starts empty). */
		public void clearDraws() {
			draws.clear();
		}

		public record Draw(RenderType renderType, List<BufferBuilder.Vertex> vertices) {
		}
	}
}
