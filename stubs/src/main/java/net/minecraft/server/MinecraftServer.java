// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.EntityTracker;
import net.neoforged.neoforge.network.InProcessNetwork;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The server: one overworld (a flat {@link ServerLevel}), the player list and the tick. Its registries are the
 * built-in ones plus the damage types (the vanilla ones and every data/&lt;ns&gt;/damage_type/*.json on the class path).
 * Start with {@link #start()}, advance with {@link #tickServer(BooleanSupplier)}, end with {@link #stopServer()}.
 */
public class MinecraftServer {
	/** The levels' clocks and entities (not the players, not the blocks), by dimension, in the world folder. */
	private static final String LEVELS_FILE = "entities.dat";
	private final long seed;
	@Nullable
	private final Path worldDir;
	private final RegistryAccess registryAccess;
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList;
	private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private Thread serverThread;
	private int tickCount;
	private boolean running;

	/**
	 * A server with the given world seed; its configs come from worldDir/serverconfig, the players' data from
	 * worldDir/playerdata and the levels' entities from worldDir/entities.dat (null: defaults, nothing kept on disk).
	 */
	public MinecraftServer(long seed, @Nullable Path worldDir) {
		this.seed = seed;
		this.worldDir = worldDir;
		this.registryAccess = createRegistryAccess();
		this.playerList = new PlayerList(this, worldDir == null ? null : worldDir.resolve("playerdata"));
	}

	public MinecraftServer(long seed) {
		this(seed, null);
	}

	/**
	 * Loads the server configs and loot modifiers (ServerAboutToStartEvent) and opens the overworld, with the clock
	 * and entities its world folder kept (the flat terrain is made anew).
	 */
	public void start() {
		if (running) throw new IllegalStateException("The server is already running");
		serverThread = Thread.currentThread();
		ServerLifecycleHooks.handleServerAboutToStart(this, worldDir == null ? null : worldDir.resolve("serverconfig"));
		bindEntityTypeTags();
		// Only the overworld is opened; the game's server also opens the Nether and the End.
		ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, DimensionType.OVERWORLD, seed);
		levels.put(Level.OVERWORLD, overworld);
		overworld.getChunkSource().updateLoaded();
		if (worldDir != null && Files.exists(worldDir.resolve(LEVELS_FILE))) {
			try {
				CompoundTag saved = NbtIo.readCompressed(worldDir.resolve(LEVELS_FILE));
				for (ServerLevel level : getAllLevels()) level.load(saved.getCompound(level.dimension().location().toString()));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + worldDir.resolve(LEVELS_FILE), e);
			}
		}
		running = true;
	}

	/** Logs every player out, saves the levels to the world folder (if any) and posts ServerStoppedEvent. */
	public void stopServer() {
		if (!running) return;
		for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) playerList.remove(player);
		if (worldDir != null) {
			CompoundTag saved = new CompoundTag();
			for (ServerLevel level : getAllLevels()) saved.put(level.dimension().location().toString(), level.save());
			try {
				Files.createDirectories(worldDir);
				// All dimensions' entities go into this one file, not the game's region files.
				NbtIo.writeCompressed(saved, worldDir.resolve(LEVELS_FILE));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot write " + worldDir.resolve(LEVELS_FILE), e);
			}
		}
		running = false;
		ServerLifecycleHooks.handleServerStopped(this);
		levels.clear();
	}

	/**
	 * One server tick: queued tasks and received payloads, ServerTickEvent.Pre, each level (LevelTickEvent.Pre,
	 * its tick with the players' ticks, LevelTickEvent.Post, then the entity tracker), ServerTickEvent.Post.
	 */
	public void tickServer(BooleanSupplier hasTimeLeft) {
		if (!running) throw new IllegalStateException("The server is not running");
		tickCount++;
		runAllTasks();
		InProcessNetwork.handleServerbound(this);
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
		tickChildren(hasTimeLeft);
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
	}

	protected void tickChildren(BooleanSupplier hasTimeLeft) {
		for (ServerLevel level : getAllLevels()) {
			NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, level));
			level.tick(hasTimeLeft);
			NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
			EntityTracker.tick(level);
		}
	}

	/** Queues work for the start of the next tick (or runs it now on the server thread). */
	public void execute(Runnable task) {
		if (isSameThread()) task.run();
		else tasks.add(task);
	}

	private void runAllTasks() {
		Runnable task;
		while ((task = tasks.poll()) != null) task.run();
	}

	public boolean isSameThread() {
		// Before start() any thread counts as the server thread, so execute runs a task at once;
		// the game's server has its thread from the moment it is built.
		return serverThread == null || Thread.currentThread() == serverThread;
	}

	public int getTickCount() {
		return tickCount;
	}

	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public ServerLevel overworld() {
		ServerLevel level = levels.get(Level.OVERWORLD);
		if (level == null) throw new IllegalStateException("The server has not started");
		return level;
	}

	public Iterable<ServerLevel> getAllLevels() {
		return List.copyOf(levels.values());
	}

	// ---- registries

	/** The built-in registries, plus the data-driven damage types. */
	private static RegistryAccess createRegistryAccess() {
		// Damage types come from data folders on the class path, not from the world's selected
		// data packs as in the game.
		Registry<DamageType> damageTypes = loadDamageTypes();
		Map<ResourceKey<?>, Registry<?>> data = Map.of(Registries.DAMAGE_TYPE, damageTypes);
		return new RegistryAccess() {
			@Override
			@SuppressWarnings("unchecked")
			public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
				Registry<?> registry = data.get(key);
				if (registry == null) registry = BuiltInRegistries.REGISTRY.get(key.location());
				return Optional.ofNullable((Registry<E>) registry);
			}
		};
	}

	/** Vanilla damage types, then every data/<ns>/damage_type/<name>.json (a file replaces the vanilla entry of its id). */
	private static Registry<DamageType> loadDamageTypes() {
		Map<ResourceLocation, DamageType> types = new LinkedHashMap<>();
		net.minecraft.world.damagesource.DamageTypes.vanilla().forEach((key, type) -> types.put(key.location(), type));
		findData("damage_type").forEach((id, json) -> types.put(id, DamageType.fromJson(json)));
		MappedRegistry<DamageType> registry = new MappedRegistry<>(Registries.DAMAGE_TYPE);
		types.forEach((id, type) -> registry.register(ResourceKey.create(Registries.DAMAGE_TYPE, id), type));
		return registry;
	}

	/** The data packs' entity type tags, data/<ns>/tags/entity_type/<name>.json ("values": entity type ids), bound on the registry. */
	private static void bindEntityTypeTags() {
		Map<net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>>, List<net.minecraft.core.Holder<net.minecraft.world.entity.EntityType<?>>>> tags = new java.util.HashMap<>();
		findData("tags/entity_type").forEach((id, json) -> {
			List<net.minecraft.core.Holder<net.minecraft.world.entity.EntityType<?>>> members = new ArrayList<>();
			// Unknown ids are skipped and "replace" is ignored; the game's tag loader fails on a
			// missing required entry.
			json.getAsJsonArray("values").forEach(value -> BuiltInRegistries.ENTITY_TYPE.getHolder(ResourceLocation.parse(value.getAsString())).ifPresent(members::add));
			tags.put(net.minecraft.tags.TagKey.create(Registries.ENTITY_TYPE, id), members);
		});
		BuiltInRegistries.ENTITY_TYPE.bindTags(tags);
	}

	/** The JSON files data/<ns>/<folder>/**.json on the class path, by id (<ns>:<path without .json>). */
	private static Map<ResourceLocation, JsonObject> findData(String folder) {
		Map<ResourceLocation, JsonObject> found = new TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
		try {
			Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
			while (roots.hasMoreElements()) {
				URL url = roots.nextElement();
				Path root = toPath(url);
				if (root == null || !Files.isDirectory(root)) continue;
				try (Stream<Path> namespaces = Files.list(root)) {
					for (Path ns : namespaces.toList()) {
						Path dir = ns.resolve(folder);
						if (!Files.isDirectory(dir)) continue;
						try (Stream<Path> files = Files.walk(dir)) {
							for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
								String rel = dir.relativize(file).toString().replace('\\', '/');
								ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
										rel.substring(0, rel.length() - ".json".length()));
								try (InputStream in = Files.newInputStream(file)) {
									found.put(id, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read data/*/" + folder, e);
		}
		return found;
	}

	@Nullable
	private static Path toPath(URL url) throws IOException {
		try {
			URI uri = url.toURI();
			if ("jar".equals(uri.getScheme())) {
				FileSystem fs;
				try {
					fs = FileSystems.getFileSystem(uri);
				} catch (FileSystemNotFoundException e) {
					fs = FileSystems.newFileSystem(uri, Map.of());
				}
				return fs.provider().getPath(uri);
			}
			return Path.of(uri);
		} catch (URISyntaxException | IllegalArgumentException e) {
			return null;
		}
	}
}
