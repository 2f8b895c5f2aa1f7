// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.resources.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The baked models by location. A model is read from the classpath (assets/ns/models/path.json) the first time it is
 * asked for; the neoforge:obj loader is supported. A model that cannot be read is the missing model, whose quads are
 * all culled ones (a cube), so unculled reads of it are empty, as in the host.
 */
public class ModelManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(ModelManager.class);
	private final Map<ModelResourceLocation, BakedModel> bakedRegistry = new ConcurrentHashMap<>();
	private final TextureAtlas blockAtlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
	private final BakedModel missingModel = missingCube();

	public BakedModel getModel(ModelResourceLocation location) {
		return bakedRegistry.computeIfAbsent(location, this::bake);
	}

	private BakedModel bake(ModelResourceLocation location) {
		ResourceLocation id = location.id();
		String path = "assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json";
		try (InputStream in = open(path)) {
			if (in == null) {
				LOGGER.warn("Missing model {} ({})", location, path);
				return missingModel;
			}
			JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			String loader = json.has("loader") ? json.get("loader").getAsString() : "";
			// Plain block and item JSON gives the missing model here, while the game bakes them.
			if (!loader.equals("neoforge:obj")) {
				LOGGER.warn("Model {} uses loader '{}', which the stand-in does not bake", location, loader);
				return missingModel;
			}
			return ObjModelReader.read(json, blockAtlas, ModelManager::open);
		} catch (IOException | RuntimeException e) {
			LOGGER.warn("Failed to load model {}: {}", location, e.toString());
			return missingModel;
		}
	}

	static InputStream open(String path) {
		return ModelManager.class.getClassLoader().getResourceAsStream(path);
	}

	private BakedModel missingCube() {
		Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
		var sprite = blockAtlas.getSprite(TextureAtlas.MISSING);
		for (Direction side : Direction.values()) {
			List<BakedQuad> quads = new ArrayList<>();
			quads.add(ObjModelReader.cubeFace(side, sprite));
			culled.put(side, quads);
		}
		return new SimpleBakedModel(List.of(), culled);
	}
}
