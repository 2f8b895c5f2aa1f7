// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of vertex elements with their byte offsets. */
public class VertexFormat {
	private final List<VertexFormatElement> elements;
	private final int[] offsets = new int[8];
	private final int vertexSize;
	private final int elementsMask;

	private VertexFormat(List<VertexFormatElement> elements) {
		this.elements = List.copyOf(elements);
		int offset = 0;
		int mask = 0;
		for (VertexFormatElement element : elements) {
			offsets[element.id()] = offset;
			offset += element.byteSize();
			if (element != VertexFormatElement.PADDING) {
				mask |= element.mask();
			}
		}
		this.vertexSize = offset;
		this.elementsMask = mask;
	}

	public static Builder builder() {
		return new Builder();
	}

	public List<VertexFormatElement> getElements() {
		return elements;
	}

	public boolean contains(VertexFormatElement element) {
		return (elementsMask & element.mask()) != 0;
	}

	public int getElementsMask() {
		return elementsMask;
	}

	@Override
	public String toString() {
		return "VertexFormat" + elements.stream().map(VertexFormatElement::name).toList();
	}

	public static class Builder {
		private final List<VertexFormatElement> elements = new ArrayList<>();

		/**
		 * The name is dropped here, while the host's builder keeps each name as the shader
		 * attribute name of its element.
		 */
		public Builder add(String name, VertexFormatElement element) {
			elements.add(element);
			return this;
		}

		/**
		 * Each padding byte becomes a PADDING element here, so it appears in getElements() and
		 * toString(). The host's builder only moves the offset on and adds no element.
		 */
		public Builder padding(int bytes) {
			for (int i = 0; i < bytes; i++) {
				elements.add(VertexFormatElement.PADDING);
			}
			return this;
		}

		public VertexFormat build() {
			return new VertexFormat(elements);
		}
	}

	public enum Mode {
		LINES(2),
		LINE_STRIP(2),
		TRIANGLES(3),
		TRIANGLE_STRIP(3),
		TRIANGLE_FAN(3),
		QUADS(4);

		public final int primitiveLength;

		Mode(int primitiveLength) {
			this.primitiveLength = primitiveLength;
		}
	}
}
