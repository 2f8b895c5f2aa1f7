// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * The game font with fixed metrics: every character advances 6 pixels (a 5-pixel glyph and 1 of spacing, one
 * more when bold) and lines are 9 high. Drawn in the world, each glyph is a quad of the default font's 16 x 16 page.
 */
public class Font {
	public static final int CHAR_WIDTH = 6;
	private static final int GLYPH_WIDTH = 5;
	private static final int GLYPH_HEIGHT = 8;
	private static final ResourceLocation PAGE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/font/ascii.png");
	private static final Map<DisplayMode, RenderType> TEXT_TYPES = new EnumMap<>(DisplayMode.class);

	static {
		for (DisplayMode mode : DisplayMode.values()) {
			TEXT_TYPES.put(mode, RenderType.create(mode.renderTypeName, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP,
					VertexFormat.Mode.QUADS, 786432, false, false, RenderType.CompositeState.builder()
							.setTextureState(new RenderStateShard.TextureStateShard(PAGE, false, false))
							.createCompositeState(false)));
		}
	}

	public final int lineHeight = 9;

	public int width(String text) {
		// A fixed 6 per code point; Minecraft's font uses each glyph's own advance, so real widths
		// differ.
		return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
	}

	/** Bold text is one pixel wider per character. */
	public int width(Component text) {
		return width(text, Style.EMPTY);
	}

	private int width(Component text, Style parent) {
		Style style = text.getStyle().applyTo(parent);
		String own = text.getContents().resolve();
		int width = width(own) + (style.isBold() ? own.codePointCount(0, own.length()) : 0);
		for (Component sibling : text.getSiblings()) width += width(sibling, style);
		return width;
	}

	/** Draws the text's glyphs into the buffer of the mode's text render type; returns the x after the text. */
	public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffer,
			DisplayMode mode, int backgroundColor, int packedLight) {
		if ((color & 0xFC000000) == 0) color |= 0xFF000000;
		// backgroundColor is ignored here; Minecraft's draws a rectangle behind the text when it
		// is nonzero.
		VertexConsumer consumer = buffer.getBuffer(TEXT_TYPES.get(mode));
		if (dropShadow) {
			int shadow = (color & 0xFF000000) | (color & 0xFCFCFC) >> 2;
			glyphs(consumer, text, x + 1.0F, y + 1.0F, shadow, pose, packedLight);
		}
		glyphs(consumer, text, x, y, color, pose, packedLight);
		return (int) x + width(text) + (dropShadow ? 1 : 0);
	}

	private static void glyphs(VertexConsumer consumer, String text, float x, float y, int color, Matrix4f pose, int light) {
		float left = x;
		for (int cp : text.codePoints().toArray()) {
			if (cp != ' ') {
				float u0 = cp < 256 ? (cp % 16) / 16.0F : 0.0F;
				float v0 = cp < 256 ? (cp / 16) / 16.0F : 0.0F;
				float u1 = u0 + GLYPH_WIDTH / 128.0F;
				float v1 = v0 + 1.0F / 16.0F;
				float right = left + GLYPH_WIDTH;
				float bottom = y + GLYPH_HEIGHT;
				consumer.addVertex(pose, left, y, 0.0F).setColor(color).setUv(u0, v0).setLight(light);
				consumer.addVertex(pose, left, bottom, 0.0F).setColor(color).setUv(u0, v1).setLight(light);
				consumer.addVertex(pose, right, bottom, 0.0F).setColor(color).setUv(u1, v1).setLight(light);
				consumer.addVertex(pose, right, y, 0.0F).setColor(color).setUv(u1, v0).setLight(light);
			}
			left += CHAR_WIDTH;
		}
	}

	public enum DisplayMode {
		NORMAL("text"),
		SEE_THROUGH("text_see_through"),
		POLYGON_OFFSET("text_polygon_offset");

		private final String renderTypeName;

		DisplayMode(String renderTypeName) {
			this.renderTypeName = renderTypeName;
		}
	}
}
