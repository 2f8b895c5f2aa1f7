// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.resources.model;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/**
 * The neoforge:obj loader as the mod's models use it: v, vt, vn, f, mtllib and usemtl (materials: map_Kd, Kd, Ka, d).
 * Faces without a material are skipped; triangles become quads with the last corner repeated. With automatic
 * culling, a quad lying on a 0 or 1 plane of the unit block and facing out of it is culled against that side.
 * With emissive ambient, Ka bakes a light of its average times 15.
 */
final class ObjModelReader {
	private ObjModelReader() {
	}

	private record Material(String texture, float r, float g, float b, float a, float ambient) {
	}

	/**
	 * Only the model, flip_v, automatic_culling, emissive_ambient, shade_quads and textures keys
	 * are read; NeoForge's OBJ loader also accepts keys such as visibility, which this stub
	 * ignores.
	 */
	static BakedModel read(JsonObject json, TextureAtlas atlas, Function<String, InputStream> opener) throws IOException {
		ResourceLocation modelLocation = ResourceLocation.parse(json.get("model").getAsString());
		boolean flipV = bool(json, "flip_v", false);
		boolean autoCull = bool(json, "automatic_culling", true);
		boolean emissiveAmbient = bool(json, "emissive_ambient", true);
		boolean shade = bool(json, "shade_quads", true);
		Map<String, String> textures = new HashMap<>();
		if (json.has("textures")) {
			json.getAsJsonObject("textures").entrySet().forEach(e -> textures.put(e.getKey(), e.getValue().getAsString()));
		}
		String objPath = "assets/" + modelLocation.getNamespace() + "/" + modelLocation.getPath();
		String folder = objPath.substring(0, objPath.lastIndexOf('/') + 1);

		List<float[]> positions = new ArrayList<>();
		List<float[]> uvs = new ArrayList<>();
		List<float[]> normals = new ArrayList<>();
		Map<String, Material> materials = new HashMap<>();
		boolean hasLibrary = false;
		Material material = null;
		List<BakedQuad> unculled = new ArrayList<>();
		Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

		for (String[] line : lines(opener, objPath)) {
			switch (line[0]) {
				case "v" -> positions.add(new float[] {f(line[1]), f(line[2]), f(line[3])});
				case "vt" -> uvs.add(new float[] {f(line[1]), line.length > 2 ? f(line[2]) : 0.0F});
				case "vn" -> normals.add(new float[] {f(line[1]), f(line[2]), f(line[3])});
				case "mtllib" -> {
					String lib = line[1].contains(":") ? libraryPath(ResourceLocation.parse(line[1])) : folder + line[1];
					readMaterials(opener, lib, materials);
					hasLibrary = true;
				}
				case "usemtl" -> {
					if (!hasLibrary) {
						throw new IllegalStateException("usemtl without a material library in " + objPath);
					}
					material = materials.get(line[1]);
				}
				case "f" -> {
					if (material == null) {
						break;
					}
					int corners = line.length - 1;
					int[][] refs = new int[corners][];
					for (int i = 0; i < corners; i++) {
						refs[i] = corner(line[i + 1], positions.size(), uvs.size(), normals.size());
					}
					TextureAtlasSprite sprite = atlas.getSprite(texture(material.texture(), textures));
					for (int i = 1; i + 1 < corners; i += 2) {
						int[][] quad = {refs[0], refs[i], refs[i + 1], i + 2 < corners ? refs[i + 2] : refs[i + 1]};
						BakedQuad baked = bake(quad, positions, uvs, normals, material, sprite, flipV, emissiveAmbient, shade);
						Direction cull = autoCull ? cullFace(baked) : null;
						if (cull == null) {
							unculled.add(baked);
						} else {
							culled.computeIfAbsent(cull, d -> new ArrayList<>()).add(baked);
						}
					}
				}
				// Other directives, such as o and g, are skipped, so faces are not grouped into
				// named parts as NeoForge's OBJ loader groups them.
				default -> {
				}
			}
		}
		return new SimpleBakedModel(unculled, culled);
	}

	private static String libraryPath(ResourceLocation location) {
		return "assets/" + location.getNamespace() + "/" + location.getPath();
	}

	private static ResourceLocation texture(String name, Map<String, String> textures) {
		String resolved = name;
		for (int depth = 0; resolved.startsWith("#") && depth < 8; depth++) {
			resolved = textures.getOrDefault(resolved.substring(1), "minecraft:missingno");
		}
		return resolved.startsWith("#") ? TextureAtlas.MISSING : ResourceLocation.parse(resolved);
	}

	private static void readMaterials(Function<String, InputStream> opener, String path, Map<String, Material> into)
			throws IOException {
		String name = null;
		String texture = "minecraft:missingno";
		float[] kd = {1, 1, 1};
		float[] ka = {0, 0, 0};
		float alpha = 1;
		for (String[] line : lines(opener, path)) {
			switch (line[0]) {
				case "newmtl" -> {
					if (name != null) {
						into.put(name, new Material(texture, kd[0], kd[1], kd[2], alpha, (ka[0] + ka[1] + ka[2]) / 3.0F));
					}
					name = line[1];
					texture = "minecraft:missingno";
					kd = new float[] {1, 1, 1};
					ka = new float[] {0, 0, 0};
					alpha = 1;
				}
				case "map_Kd" -> texture = line[line.length - 1];
				case "Kd" -> kd = new float[] {f(line[1]), f(line[2]), f(line[3])};
				case "Ka" -> ka = new float[] {f(line[1]), f(line[2]), f(line[3])};
				case "d" -> alpha = f(line[1]);
				case "Tr" -> alpha = 1.0F - f(line[1]);
				default -> {
				}
			}
		}
		if (name != null) {
			into.put(name, new Material(texture, kd[0], kd[1], kd[2], alpha, (ka[0] + ka[1] + ka[2]) / 3.0F));
		}
	}

	private static List<String[]> lines(Function<String, InputStream> opener, String path) throws IOException {
		InputStream in = opener.apply(path);
		if (in == null) {
			throw new IOException("Missing " + path);
		}
		List<String[]> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int comment = line.indexOf('#');
				String text = (comment >= 0 && !line.trim().startsWith("map_") ? line.substring(0, comment) : line).trim();
				if (!text.isEmpty()) {
					lines.add(text.split("\\s+"));
				}
			}
		}
		return lines;
	}

	/** v/vt/vn indices (0-based; -1 when absent); negative OBJ indices count back from the end. */
	private static int[] corner(String token, int positions, int uvs, int normals) {
		String[] parts = token.split("/", -1);
		return new int[] {
				index(parts[0], positions),
				parts.length > 1 && !parts[1].isEmpty() ? index(parts[1], uvs) : -1,
				parts.length > 2 && !parts[2].isEmpty() ? index(parts[2], normals) : -1};
	}

	private static int index(String value, int count) {
		int i = Integer.parseInt(value);
		return i < 0 ? count + i : i - 1;
	}

	private static BakedQuad bake(int[][] quad, List<float[]> positions, List<float[]> uvs, List<float[]> normals,
			Material material, TextureAtlasSprite sprite, boolean flipV, boolean emissiveAmbient, boolean shade) {
		float[][] p = new float[4][];
		for (int i = 0; i < 4; i++) {
			p[i] = positions.get(quad[i][0]);
		}
		Vector3f face = new Vector3f(p[2][0] - p[0][0], p[2][1] - p[0][1], p[2][2] - p[0][2])
				.cross(p[3][0] - p[1][0], p[3][1] - p[1][1], p[3][2] - p[1][2]);
		if (face.lengthSquared() < 1.0E-12F) {
			face.set(p[1][0] - p[0][0], p[1][1] - p[0][1], p[1][2] - p[0][2])
					.cross(p[2][0] - p[0][0], p[2][1] - p[0][1], p[2][2] - p[0][2]);
		}
		if (face.lengthSquared() > 0.0F) {
			face.normalize();
		}
		int light = 0;
		if (emissiveAmbient) {
			int fake = (int) (material.ambient() * 15.0F);
			light = fake << 4 | fake << 20;
		}
		int color = (int) (material.a() * 255) << 24 | (int) (material.b() * 255) << 16 | (int) (material.g() * 255) << 8
				| (int) (material.r() * 255);
		int[] data = new int[32];
		for (int i = 0; i < 4; i++) {
			int at = i * 8;
			data[at] = Float.floatToRawIntBits(p[i][0]);
			data[at + 1] = Float.floatToRawIntBits(p[i][1]);
			data[at + 2] = Float.floatToRawIntBits(p[i][2]);
			data[at + 3] = color;
			float[] uv = quad[i][1] >= 0 ? uvs.get(quad[i][1]) : new float[] {0, 0};
			data[at + 4] = Float.floatToRawIntBits(sprite.getU(uv[0]));
			data[at + 5] = Float.floatToRawIntBits(sprite.getV(flipV ? 1.0F - uv[1] : uv[1]));
			data[at + 6] = light;
			float[] n = quad[i][2] >= 0 ? normals.get(quad[i][2]) : new float[] {face.x, face.y, face.z};
			data[at + 7] = packNormal(n[0], n[1], n[2]);
		}
		// The tint index is always -1 here, while a material in NeoForge's OBJ loader can set its
		// own.
		return new BakedQuad(data, -1, Direction.getNearest(face.x, face.y, face.z), sprite, shade);
	}

	private static int packNormal(float x, float y, float z) {
		return ((byte) (x * 127.0F) & 0xFF) | ((byte) (y * 127.0F) & 0xFF) << 8 | ((byte) (z * 127.0F) & 0xFF) << 16;
	}

	/** The side a quad is culled against: it lies on that side's plane of the unit block and faces out. */
	private static Direction cullFace(BakedQuad quad) {
		int[] data = quad.getVertices();
		Direction facing = quad.getDirection();
		Vec3i normal = facing.getNormal();
		int axis = normal.getX() != 0 ? 0 : normal.getY() != 0 ? 1 : 2;
		float plane = normal.getX() + normal.getY() + normal.getZ() > 0 ? 1.0F : 0.0F;
		for (int i = 0; i < 4; i++) {
			if (Math.abs(Float.intBitsToFloat(data[i * 8 + axis]) - plane) > 1.0E-5F) {
				return null;
			}
		}
		return facing;
	}

	/** A face of the unit cube, for the missing model. */
	static BakedQuad cubeFace(Direction side, TextureAtlasSprite sprite) {
		Vec3i n = side.getNormal();
		float[][] corners = new float[4][3];
		int axis = n.getX() != 0 ? 0 : n.getY() != 0 ? 1 : 2;
		int u = (axis + 1) % 3;
		int v = (axis + 2) % 3;
		float plane = n.getX() + n.getY() + n.getZ() > 0 ? 1.0F : 0.0F;
		float[][] square = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
		int[] data = new int[32];
		for (int i = 0; i < 4; i++) {
			corners[i][axis] = plane;
			corners[i][u] = square[i][0];
			corners[i][v] = square[i][1];
			int at = i * 8;
			data[at] = Float.floatToRawIntBits(corners[i][0]);
			data[at + 1] = Float.floatToRawIntBits(corners[i][1]);
			data[at + 2] = Float.floatToRawIntBits(corners[i][2]);
			data[at + 3] = -1;
			data[at + 4] = Float.floatToRawIntBits(sprite.getU(square[i][0]));
			data[at + 5] = Float.floatToRawIntBits(sprite.getV(square[i][1]));
			data[at + 7] = packNormal(n.getX(), n.getY(), n.getZ());
		}
		return new BakedQuad(data, -1, side, sprite, true);
	}

	private static boolean bool(JsonObject json, String key, boolean fallback) {
		return json.has(key) ? json.get(key).getAsBoolean() : fallback;
	}

	private static float f(String value) {
		return Float.parseFloat(value);
	}
}
