// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/** Colour and text formats of a component; immutable, unset values come from the parent. */
public record Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic,
		@Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated) {
	/**
	 * Only colour and the five formats exist here; the game's Style also carries click and hover
	 * events, insertion text and a font.
	 */
	public static final Style EMPTY = new Style(null, null, null, null, null, null);

	@Nullable
	public TextColor getColor() { return color; }

	public boolean isBold() { return Boolean.TRUE.equals(bold); }

	public boolean isEmpty() { return equals(EMPTY); }

	public Style withColor(@Nullable TextColor c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated); }

	public Style withColor(@Nullable ChatFormatting f) { return withColor(f == null ? null : TextColor.fromLegacyFormat(f)); }

	public Style withBold(@Nullable Boolean b) { return new Style(color, b, italic, underlined, strikethrough, obfuscated); }

	public Style withItalic(@Nullable Boolean b) { return new Style(color, bold, b, underlined, strikethrough, obfuscated); }

	public Style withUnderlined(@Nullable Boolean b) { return new Style(color, bold, italic, b, strikethrough, obfuscated); }

	public Style withStrikethrough(@Nullable Boolean b) { return new Style(color, bold, italic, underlined, b, obfuscated); }

	public Style withObfuscated(@Nullable Boolean b) { return new Style(color, bold, italic, underlined, strikethrough, b); }

	/** A colour replaces the colour; a format is added; RESET clears everything. */
	public Style applyFormat(ChatFormatting f) {
		return switch (f) {
			case BOLD -> withBold(true);
			case ITALIC -> withItalic(true);
			case UNDERLINE -> withUnderlined(true);
			case STRIKETHROUGH -> withStrikethrough(true);
			case OBFUSCATED -> withObfuscated(true);
			case RESET -> EMPTY;
			default -> withColor(f);
		};
	}

	/** This style with the unset values taken from the parent. */
	public Style applyTo(Style parent) {
		return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
				italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
				strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated);
	}
}
