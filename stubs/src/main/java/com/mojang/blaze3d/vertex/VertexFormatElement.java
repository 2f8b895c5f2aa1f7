// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.blaze3d.vertex;

/** One element of a vertex: its id (bit in a format's mask), name and size in bytes. */
public record VertexFormatElement(int id, String name, int byteSize) {
	public static final VertexFormatElement POSITION = new VertexFormatElement(0, "Position", 12);
	public static final VertexFormatElement COLOR = new VertexFormatElement(1, "Color", 4);
	public static final VertexFormatElement UV0 = new VertexFormatElement(2, "UV0", 8);
	public static final VertexFormatElement UV1 = new VertexFormatElement(3, "UV1", 4);
	public static final VertexFormatElement UV2 = new VertexFormatElement(4, "UV2", 4);
	public static final VertexFormatElement NORMAL = new VertexFormatElement(5, "Normal", 3);
	public static final VertexFormatElement PADDING = new VertexFormatElement(6, "Padding", 1);

	public int mask() {
		return 1 << id;
	}
}
