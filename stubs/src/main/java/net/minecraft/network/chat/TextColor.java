// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/** An RGB text colour. */
public record TextColor(int value) {
	public static TextColor fromRgb(int rgb) {
		return new TextColor(rgb & 0xFFFFFF);
	}

	@Nullable
	public static TextColor fromLegacyFormat(ChatFormatting formatting) {
		Integer color = formatting.getColor();
		return color == null ? null : fromRgb(color);
	}
}
