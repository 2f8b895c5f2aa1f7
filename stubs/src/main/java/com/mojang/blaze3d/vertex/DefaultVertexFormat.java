// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.blaze3d.vertex;

/** The vanilla vertex formats the mod and the host draw with. */
public final class DefaultVertexFormat {
	public static final VertexFormat BLOCK = VertexFormat.builder()
			.add("Position", VertexFormatElement.POSITION).add("Color", VertexFormatElement.COLOR)
			.add("UV0", VertexFormatElement.UV0).add("UV2", VertexFormatElement.UV2)
			.add("Normal", VertexFormatElement.NORMAL).padding(1).build();
	public static final VertexFormat NEW_ENTITY = VertexFormat.builder()
			.add("Position", VertexFormatElement.POSITION).add("Color", VertexFormatElement.COLOR)
			.add("UV0", VertexFormatElement.UV0).add("UV1", VertexFormatElement.UV1)
			.add("UV2", VertexFormatElement.UV2).add("Normal", VertexFormatElement.NORMAL).padding(1).build();
	public static final VertexFormat PARTICLE = VertexFormat.builder()
			.add("Position", VertexFormatElement.POSITION).add("UV0", VertexFormatElement.UV0)
			.add("Color", VertexFormatElement.COLOR).add("UV2", VertexFormatElement.UV2).build();
	public static final VertexFormat POSITION_COLOR = VertexFormat.builder()
			.add("Position", VertexFormatElement.POSITION).add("Color", VertexFormatElement.COLOR).build();
	public static final VertexFormat POSITION_TEX = VertexFormat.builder()
			.add("Position", VertexFormatElement.POSITION).add("UV0", VertexFormatElement.UV0).build();
	public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = VertexFormat.builder()
			.add("Position", VertexFormatElement.POSITION).add("Color", VertexFormatElement.COLOR)
			.add("UV0", VertexFormatElement.UV0).add("UV2", VertexFormatElement.UV2).build();

	private DefaultVertexFormat() {
	}
}
