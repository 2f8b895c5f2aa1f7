// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Every config the mods registered; loads and unloads them by type. */
public final class ConfigTracker {
	public static final ConfigTracker INSTANCE = new ConfigTracker();
	private static final Logger LOGGER = LoggerFactory.getLogger("ConfigTracker");

	private final List<ModConfig> configs = new ArrayList<>();

	private ConfigTracker() {
	}

	public void trackConfig(ModConfig config) {
		configs.add(config);
	}

	public List<ModConfig> configs() {
		return List.copyOf(configs);
	}

	/**
	 * Loads each config of the type from {@code dir/<file name>}; a missing file, or a file with missing or
	 * invalid values, is written back with the defaults in their place. A null dir loads the defaults only.
	 */
	public void loadConfigs(ModConfig.Type type, Path dir) {
		for (ModConfig config : configs) {
			if (config.getType() == type) loadConfig(config, dir);
		}
	}

	public void unloadConfigs(ModConfig.Type type) {
		for (ModConfig config : configs) {
			if (config.getType() == type) config.getSpec().unload();
		}
	}

	/** Loads one config from {@code dir/<file name>} (see loadConfigs). */
	public void loadConfig(ModConfig config, Path dir) {
		Path file = dir == null ? null : dir.resolve(config.getFileName());
		CommentedConfig data;
		boolean exists = file != null && Files.exists(file);
		if (exists) {
			try (Reader reader = Files.newBufferedReader(file)) {
				data = TomlFormat.instance().createParser().parse(reader);
			} catch (IOException | RuntimeException e) {
				LOGGER.warn("Config file {} could not be read, using the defaults: {}", file, e.toString());
				data = TomlFormat.newConfig();
				exists = false;
			}
		} else {
			data = TomlFormat.newConfig();
		}
		boolean corrected = config.getSpec().load(data);
		if (file != null && (corrected || !exists)) {
			if (exists) LOGGER.warn("Config file {} had missing or invalid values, corrected to their defaults", file);
			try {
				Files.createDirectories(file.getParent());
				try (Writer writer = Files.newBufferedWriter(file)) {
					TomlFormat.instance().createWriter().write(data, writer);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
