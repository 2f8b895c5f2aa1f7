// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the GUI. With no GPU it records what is drawn: text, filled rectangles and texture blits,
 * at their screen positions after the pose (so a scaled or translated draw lands where it shows).
 */
public class GuiGraphics {
	private final Minecraft minecraft;
	private final MultiBufferSource.BufferSource bufferSource;
	private final PoseStack pose = new PoseStack();
	private final List<Drawn> drawn = new ArrayList<>();

	public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
		this.minecraft = minecraft;
		this.bufferSource = bufferSource;
	}

	public int guiWidth() {
		return minecraft.getWindow().getGuiScaledWidth();
	}

	public int guiHeight() {
		return minecraft.getWindow().getGuiScaledHeight();
	}

	public PoseStack pose() {
		return pose;
	}

	public void flush() {
		bufferSource.endBatch();
	}

	public void fill(int x1, int y1, int x2, int y2, int color) {
		fillGradient(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, color);
	}

	public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
		Vector3f a = at(x1, y1);
		Vector3f b = at(x2, y2);
		drawn.add(new Rect(a.x, a.y, b.x, b.y, colorFrom, colorTo));
	}

	public void renderOutline(int x, int y, int width, int height, int color) {
		fill(x, y, x + width, y + 1, color);
		fill(x, y + height - 1, x + width, y + height, color);
		fill(x, y + 1, x + 1, y + height - 1, color);
		fill(x + width - 1, y + 1, x + width, y + height - 1, color);
	}

	public int drawString(Font font, String text, int x, int y, int color) {
		return drawString(font, text, x, y, color, true);
	}

	public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
		if (text == null) return 0;
		Vector3f at = at(x, y);
		drawn.add(new Text(text, at.x, at.y, scale(), color, dropShadow));
		return x + font.width(text) + (dropShadow ? 1 : 0);
	}

	public int drawString(Font font, Component text, int x, int y, int color) {
		return drawString(font, text, x, y, color, true);
	}

	public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		return drawString(font, text.getString(), x, y, color, dropShadow);
	}

	public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
		drawString(font, text, centerX - font.width(text) / 2, y, color);
	}

	/** Blits a width x height region at (u, v) of a textureWidth x textureHeight texture. */
	public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
	}

	/** Blits a uWidth x vHeight region, stretched to width x height on screen. */
	public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
			int textureWidth, int textureHeight) {
		Vector3f a = at(x, y);
		Vector3f b = at(x + width, y + height);
		drawn.add(new Blit(texture, a.x, a.y, b.x, b.y, u / textureWidth, v / textureHeight, (u + uWidth) / textureWidth,
				(v + vHeight) / textureHeight));
	}

	/**
	 * Maps a point through the whole pose but drops z, so a rotated pose still records an
	 * axis-aligned shape from two corners, while Minecraft draws the turned quad.
	 */
	private Vector3f at(float x, float y) {
		return pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
	}

	/**
	 * Only the x scale is read as the text's scale.
	 */
	private float scale() {
		Matrix4f m = pose.last().pose();
		return m.m00();
	}

	/** Everything drawn through this graphics, in order. */
	public List<Drawn> drawn() {
		return Collections.unmodifiableList(drawn);
	}

	/** The text drawn, in order. */
	public List<Text> texts() {
		return drawn.stream().filter(Text.class::isInstance).map(Text.class::cast).toList();
	}

	public sealed interface Drawn permits Text, Rect, Blit {}

	public record Text(String text, float x, float y, float scale, int color, boolean shadow) implements Drawn {}

	public record Rect(float x1, float y1, float x2, float y2, int color, int colorTo) implements Drawn {}

	public record Blit(ResourceLocation texture, float x1, float y1, float x2, float y2, float u0, float v0, float u1, float v1)
			implements Drawn {}
}
