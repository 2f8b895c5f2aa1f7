// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

/** Translations of the loaded language (the lang files on the classpath). */
public final class I18n {
	private I18n() {}

	public static String get(String key, Object... args) {
		String format = Language.getInstance().getOrDefault(key);
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			return "Format error: " + format;
		}
	}

	public static boolean exists(String key) {
		return Language.getInstance().has(key);
	}
}
