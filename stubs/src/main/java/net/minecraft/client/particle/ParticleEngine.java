// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Keeps the live particles by render type, ticks them, and draws them when a frame asks. */
public class ParticleEngine {
	private static final int MAX_PARTICLES_PER_TYPE = 16384;

	@Nullable
	protected ClientLevel level;
	private final Map<ParticleRenderType, Queue<Particle>> particles = new LinkedHashMap<>();
	private final Queue<Particle> particlesToAdd = new ArrayDeque<>();
	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();
	private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new LinkedHashMap<>();
	private final TextureAtlas textureAtlas = new TextureAtlas(TextureAtlas.LOCATION_PARTICLES);
	private final Map<ParticleRenderType, Integer> lastFrameVertices = new LinkedHashMap<>();

	public ParticleEngine(@Nullable ClientLevel level) {
		this.level = level;
	}

	public void setLevel(@Nullable ClientLevel level) {
		this.level = level;
		clearParticles();
	}

	public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
		MutableSpriteSet sprites = new MutableSpriteSet();
		spriteSets.put(BuiltInRegistries.PARTICLE_TYPE.getKey(type), sprites);
		providers.put(type, registration.create(sprites));
	}

	/** Fills every sprite set from its assets/<ns>/particles/<path>.json texture list, placed in the particle atlas. */
	public void loadSprites() {
		spriteSets.forEach((id, set) -> {
			String path = "/assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
			List<TextureAtlasSprite> sprites = new ArrayList<>();
			try (InputStream in = ParticleEngine.class.getResourceAsStream(path)) {
				if (in == null) throw new IllegalStateException("Missing particle definition " + path);
				JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
				for (JsonElement texture : json.getAsJsonArray("textures")) {
					sprites.add(textureAtlas.getSprite(ResourceLocation.parse(texture.getAsString())));
				}
			} catch (java.io.IOException e) {
				throw new IllegalStateException("Unreadable particle definition " + path, e);
			}
			set.rebuild(sprites);
		});
	}

	public void add(Particle particle) {
		particlesToAdd.add(particle);
	}

	/** Makes a particle through the type's provider and adds it; null when the type has none. */
	@Nullable
	public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
		Particle particle = makeParticle(options, x, y, z, xd, yd, zd);
		if (particle != null) add(particle);
		return particle;
	}

	@Nullable
	@SuppressWarnings("unchecked")
	private <T extends ParticleOptions> Particle makeParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
		ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
		ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType());
		// A vanilla-namespace type with no registered provider gets a generic HostParticle in this
		// stub, while the game registers its own provider for each vanilla type and gives null for
		// a type that has none.
		if (provider == null && id != null && "minecraft".equals(id.getNamespace())) {
			provider = (type, level, px, py, pz, sx, sy, sz) -> new HostParticle(level, type, px, py, pz, sx, sy, sz);
		}
		// A null level also gives null here, before any provider runs, while the game's engine
		// hands its level to the provider as it stands.
		return provider == null || level == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd);
	}

	public void tick() {
		for (Queue<Particle> queue : particles.values()) {
			queue.removeIf(particle -> {
				particle.tick();
				return !particle.isAlive();
			});
		}
		Particle particle;
		while ((particle = particlesToAdd.poll()) != null) {
			Queue<Particle> queue = particles.computeIfAbsent(particle.getRenderType(), t -> new ArrayDeque<>());
			if (queue.size() >= MAX_PARTICLES_PER_TYPE) queue.poll();
			queue.add(particle);
		}
	}

	/**
	 * Draws the live particles the frustum shows (all when it is null), opaque sheets first, one buffer per
	 * sheet; the vertex count of each sheet is kept for {@link #lastFrameVertices}.
	 */
	public void render(Camera camera, float partialTick, @Nullable Frustum frustum) {
		lastFrameVertices.clear();
		for (boolean translucent : new boolean[] {false, true}) {
			particles.forEach((type, queue) -> {
				if (type == ParticleRenderType.NO_RENDER || type.isTranslucent() != translucent || queue.isEmpty()) return;
				BufferBuilder buffer = new BufferBuilder(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
				for (Particle particle : queue) {
					if (frustum == null || !particle.shouldCull() || frustum.isVisible(particle.getRenderBoundingBox(partialTick))) {
						particle.render(buffer, camera, partialTick);
					}
				}
				// This stub only builds the sheet's buffer and stores its vertex count, and
				// nothing is drawn; the game binds the sheet's texture and state and submits the
				// buffer for drawing.
				lastFrameVertices.put(type, buffer.build().size());
			});
		}
	}

	public void clearParticles() {
		particles.clear();
		particlesToAdd.clear();
	}

	/** The live particles (after the last tick), all render types. */
	public List<Particle> getParticles() {
		List<Particle> all = new ArrayList<>();
		particles.values().forEach(all::addAll);
		return all;
	}

	public String countParticles() {
		return String.valueOf(particles.values().stream().mapToInt(Queue::size).sum());
	}

	@FunctionalInterface
	public interface SpriteParticleRegistration<T extends ParticleOptions> {
		ParticleProvider<T> create(SpriteSet sprites);
	}

	static class MutableSpriteSet implements SpriteSet {
		private List<TextureAtlasSprite> sprites = List.of();

		@Override
		public TextureAtlasSprite get(int age, int lifetime) {
			return sprites.get(age * (sprites.size() - 1) / lifetime);
		}

		@Override
		public TextureAtlasSprite get(RandomSource random) {
			return sprites.get(random.nextInt(sprites.size()));
		}

		public void rebuild(List<TextureAtlasSprite> sprites) {
			this.sprites = List.copyOf(sprites);
		}
	}
}
