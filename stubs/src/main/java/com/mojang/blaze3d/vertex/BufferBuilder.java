// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * Collects the vertices of one draw. Like the host's builder it checks that every element of its format
 * was set before the next vertex begins, and refuses vertices once it was built.
 */
public class BufferBuilder implements VertexConsumer {
	private final VertexFormat.Mode mode;
	private final VertexFormat format;
	private final List<Vertex> vertices = new ArrayList<>();
	private boolean building = true;
	private int filled;
	private float x, y, z, u, v, nx, ny, nz;
	private int color = -1, overlay, light;

	public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
		this.mode = mode;
		this.format = format;
	}

	@Override
	public VertexConsumer addVertex(float x, float y, float z) {
		ensureBuilding();
		endVertex();
		this.x = x;
		this.y = y;
		this.z = z;
		filled = VertexFormatElement.POSITION.mask();
		color = -1;
		overlay = 0;
		light = 0;
		u = v = nx = ny = nz = 0.0F;
		return this;
	}

	@Override
	public VertexConsumer setColor(int red, int green, int blue, int alpha) {
		if (begin(VertexFormatElement.COLOR)) {
			color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
		}
		return this;
	}

	@Override
	public VertexConsumer setUv(float u, float v) {
		if (begin(VertexFormatElement.UV0)) {
			this.u = u;
			this.v = v;
		}
		return this;
	}

	@Override
	public VertexConsumer setUv1(int u, int v) {
		if (begin(VertexFormatElement.UV1)) {
			overlay = u & 0xFFFF | (v & 0xFFFF) << 16;
		}
		return this;
	}

	@Override
	public VertexConsumer setUv2(int u, int v) {
		if (begin(VertexFormatElement.UV2)) {
			light = u & 0xFFFF | (v & 0xFFFF) << 16;
		}
		return this;
	}

	@Override
	public VertexConsumer setNormal(float x, float y, float z) {
		if (begin(VertexFormatElement.NORMAL)) {
			nx = x;
			ny = y;
			nz = z;
		}
		return this;
	}

	/** Elements the format lacks are ignored, as in the host. */
	private boolean begin(VertexFormatElement element) {
		ensureBuilding();
		if (filled == 0) {
			throw new IllegalStateException("Not filling a vertex");
		}
		if (!format.contains(element)) {
			return false;
		}
		filled |= element.mask();
		return true;
	}

	private void ensureBuilding() {
		if (!building) {
			throw new IllegalStateException("Not building!");
		}
	}

	private void endVertex() {
		if (filled == 0) {
			return;
		}
		int missing = format.getElementsMask() & ~filled;
		if (missing != 0) {
			StringJoiner names = new StringJoiner(", ");
			for (VertexFormatElement element : format.getElements()) {
				if ((missing & element.mask()) != 0) {
					names.add(element.name());
				}
			}
			throw new IllegalStateException("Missing elements in vertex: " + names);
		}
		vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
		filled = 0;
	}

	/** Ends the buffer and hands back its vertices; the builder takes no more. */
	public List<Vertex> build() {
		// An empty buffer gives an empty list here, where the host's build gives null.
		ensureBuilding();
		endVertex();
		building = false;
		return List.copyOf(vertices);
	}

	public int vertexCount() {
		return vertices.size() + (filled != 0 ? 1 : 0);
	}

	/** One finished vertex: position, ARGB colour, uv, packed overlay and light, normal. */
	public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
			float nx, float ny, float nz) {
	}
}
