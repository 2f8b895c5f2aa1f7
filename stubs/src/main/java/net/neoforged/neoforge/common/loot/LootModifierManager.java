// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The global loot modifiers of the data on the classpath: every
 * {@code data/neoforge/loot_modifiers/global_loot_modifiers.json} lists modifier ids ("replace": true drops the
 * entries listed before it); each id {@code ns:path} is read from {@code data/ns/loot_modifiers/path.json}.
 */
public final class LootModifierManager {
	private static final Logger LOGGER = LoggerFactory.getLogger("LootModifierManager");
	private static final String INDEX = "data/neoforge/loot_modifiers/global_loot_modifiers.json";
	private static Map<ResourceLocation, IGlobalLootModifier> modifiers = Map.of();

	private LootModifierManager() {
	}

	/** Reads the modifiers again (the server does this when it starts, as a data reload). */
	public static void load() {
		List<ResourceLocation> ids = new ArrayList<>();
		ClassLoader loader = LootModifierManager.class.getClassLoader();
		try {
			// Indexes and modifier files come from the class loader, so only classpath data counts
			// here, unlike NeoForge, which reads them through the server's resource manager from
			// every data pack in pack order.
			Enumeration<URL> indexes = loader.getResources(INDEX);
			while (indexes.hasMoreElements()) {
				JsonObject index = read(indexes.nextElement()).getAsJsonObject();
				if (index.has("replace") && index.get("replace").getAsBoolean()) ids.clear();
				for (JsonElement entry : index.getAsJsonArray("entries")) {
					ResourceLocation id = ResourceLocation.parse(entry.getAsString());
					ids.remove(id);
					ids.add(id);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Map<ResourceLocation, IGlobalLootModifier> loaded = new LinkedHashMap<>();
		for (ResourceLocation id : ids) {
			String path = "data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json";
			URL url = loader.getResource(path);
			if (url == null) {
				LOGGER.warn("Loot modifier {} is listed but {} does not exist", id, path);
				continue;
			}
			DataResult<IGlobalLootModifier> result = IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, read(url));
			if (result.isError()) {
				LOGGER.error("Could not decode loot modifier {}: {}", id, result.errorMessage().orElse("?"));
				continue;
			}
			loaded.put(id, result.getOrThrow());
		}
		modifiers = Collections.unmodifiableMap(loaded);
		LOGGER.info("Loaded {} global loot modifiers", loaded.size());
	}

	public static Map<ResourceLocation, IGlobalLootModifier> getAllLootMods() {
		return modifiers;
	}

	private static JsonElement read(URL url) {
		try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
