// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

/** A config layout the tracker loads from a file. */
public interface IConfigSpec {
	/** Takes the file's values (missing or invalid entries set to their defaults); returns true when any was corrected. */
	boolean load(CommentedConfig config);

	void unload();

	boolean isLoaded();
}
