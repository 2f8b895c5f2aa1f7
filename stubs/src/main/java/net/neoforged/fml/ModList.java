// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

/** The mods the loader loaded in this run. */
public final class ModList {
	private static final ModList INSTANCE = new ModList();
	final Map<String, ModContainer> mods = new LinkedHashMap<>();

	private ModList() {
	}

	public static ModList get() {
		return INSTANCE;
	}

	public boolean isLoaded(String modId) {
		return mods.containsKey(modId);
	}
}
