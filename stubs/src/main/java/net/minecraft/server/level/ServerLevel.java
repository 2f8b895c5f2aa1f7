// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * The server's level: the flat terrain, chunks loaded around the players, entities ticked in loaded chunks (and
 * saved and removed when their chunk unloads, loaded again with it), game and day time. Sounds played and particles sent are recorded ({@link #playedSounds()}, {@link #sentParticles()}).
 */
public class ServerLevel extends Level {
	/** A sound played on the server for the players near it. */
	public record PlayedSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
			float volume, float pitch, long gameTime) {
	}

	/** Particles sent to the players near them ({@code receivers} of them were in range). */
	public record SentParticles(ParticleOptions particle, double x, double y, double z, int count, double xDist, double yDist, double zDist,
			double speed, boolean force, int receivers, long gameTime) {
	}

	private static final int RECORD_LIMIT = 100_000;

	private final MinecraftServer server;
	private final long seed;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Set<Long> forcedChunks = new HashSet<>();
	private final List<PlayedSound> playedSounds = new ArrayList<>();
	private final List<SentParticles> sentParticles = new ArrayList<>();
	private final java.util.Map<Long, List<net.minecraft.nbt.CompoundTag>> unloadedEntities = new java.util.HashMap<>();
	private Set<Long> entityChunks = Set.of();
	/**
	 * The spawn is fixed at the origin above the flat surface; the game chooses it when the world
	 * is created.
	 */
	private BlockPos spawnPos = new BlockPos(0, LevelChunk.SURFACE_Y + 1, 0);

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, long seed) {
		super(dimension, dimensionType, server.registryAccess(), false, null, RandomSource.create(seed));
		this.server = server;
		this.seed = seed;
	}

	@Override
	protected net.minecraft.world.level.chunk.ChunkSource createChunkSource(DimensionType type) {
		return new ServerChunkCache(this, type.minY(), type.height());
	}

	@Override
	public MinecraftServer getServer() {
		return server;
	}

	@Override
	public ServerChunkCache getChunkSource() {
		return (ServerChunkCache) chunkSource;
	}

	public long getSeed() {
		return seed;
	}

	public BlockPos getSharedSpawnPos() {
		return spawnPos;
	}

	// ---- chunks

	/** Whether the chunk's entities are loaded (here: the chunk is loaded). */
	public boolean areEntitiesLoaded(long chunkPos) {
		return chunkSource.hasChunk(ChunkPos.getX(chunkPos), ChunkPos.getZ(chunkPos));
	}

	public boolean isPositionEntityTicking(BlockPos pos) {
		return chunkSource.hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	public Set<Long> getForcedChunks() {
		return Set.copyOf(forcedChunks);
	}

	// ---- players and entities

	@Override
	public List<ServerPlayer> players() {
		return players;
	}

	/** A new entity joins: EntityJoinLevelEvent (cancelled: not added), then the index and onAddedToLevel. */
	@Override
	public boolean addFreshEntity(Entity entity) {
		return addEntity(entity, false);
	}

	private boolean addEntity(Entity entity, boolean loadedFromDisk) {
		if (entity.isRemoved()) return false;
		if (getEntity(entity.getUUID()) != null || getEntity(entity.getId()) != null) return false;
		if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) return false;
		if (!addEntityToIndex(entity)) return false;
		if (entity instanceof ServerPlayer player && !players.contains(player)) {
			players.add(player);
			getChunkSource().updateLoaded();
		}
		entity.onAddedToLevel();
		return true;
	}

	/** A player enters the level (login, respawn). */
	public void addNewPlayer(ServerPlayer player) {
		addEntity(player, false);
	}

	public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
		player.setRemoved(reason);
		players.remove(player);
		removeEntityFromIndex(player);
		getChunkSource().updateLoaded();
	}

	@Override
	protected void removeEntityFromIndex(Entity entity) {
		if (entity instanceof ServerPlayer player) players.remove(player);
		super.removeEntityFromIndex(entity);
	}

	// ---- ticking

	/**
	 * One game tick of the level: loaded chunks, time, then every entity in a loaded chunk that is not riding
	 * (its vehicle ticks it), block entities, and removed entities are dropped.
	 */
	public void tick(BooleanSupplier hasTimeLeft) {
		getChunkSource().updateLoaded();
		Set<Long> now = getChunkSource().getLoadedChunks();
		updateEntityChunks(entityChunks, now);
		entityChunks = now;
		gameTime++;
		// Day time always advances here; the game advances it only while the doDaylightCycle rule
		// is on.
		dayTime++;
		removeDiscardedEntities();
		for (Entity entity : getAllEntities()) {
			if (entity.isRemoved()) continue;
			Entity vehicle = entity.getVehicle();
			if (vehicle != null) {
				if (!vehicle.isRemoved() && vehicle.hasPassenger(entity)) continue;
				entity.stopRiding();
			}
			if (!(entity instanceof Player) && !isPositionEntityTicking(entity.blockPosition())) continue;
			tickNonPassenger(entity);
		}
		tickBlockEntities();
		removeDiscardedEntities();
	}

	/**
	 * Chunks that stopped being loaded take their entities with them: saved ones (EntityType.canSerialize, not
	 * riding) are kept as NBT and come back, as new objects, when the chunk loads again; the rest are gone.
	 */
	private void updateEntityChunks(Set<Long> before, Set<Long> now) {
		for (Entity entity : getAllEntities()) {
			if (entity instanceof Player || entity.isPassenger()) continue;
			long chunk = ChunkPos.asLong(entity.blockPosition().getX() >> 4, entity.blockPosition().getZ() >> 4);
			if (!before.contains(chunk) || now.contains(chunk)) continue;
			net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
			if (entity.save(tag)) unloadedEntities.computeIfAbsent(chunk, k -> new ArrayList<>()).add(tag);
			unload(entity);
		}
		for (long chunk : now) {
			if (before.contains(chunk)) continue;
			List<net.minecraft.nbt.CompoundTag> saved = unloadedEntities.remove(chunk);
			if (saved == null) continue;
			for (net.minecraft.nbt.CompoundTag tag : saved) {
				net.minecraft.world.entity.EntityType.create(tag, this).ifPresent(entity -> addEntity(entity, true));
			}
		}
	}

	/** What the world folder keeps of the level: its clock and its saved entities (Entity.save), those of unloaded chunks too. */
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putLong("Time", gameTime);
		tag.putLong("DayTime", dayTime);
		ListTag entities = new ListTag();
		for (Entity entity : getAllEntities()) {
			CompoundTag saved = new CompoundTag();
			if (entity.save(saved)) entities.add(saved);
		}
		unloadedEntities.values().forEach(entities::addAll);
		tag.put("Entities", entities);
		return tag;
	}

	/** Takes back what {@link #save()} kept: the clock, then each entity made by its type, loaded and added. */
	public void load(CompoundTag tag) {
		gameTime = tag.getLong("Time");
		dayTime = tag.getLong("DayTime");
		ListTag entities = tag.getList("Entities", Tag.TAG_COMPOUND);
		for (int i = 0; i < entities.size(); i++) {
			EntityType.create(entities.getCompound(i), this).ifPresent(entity -> addEntity(entity, true));
		}
	}

	private void unload(Entity entity) {
		for (Entity passenger : List.copyOf(entity.getPassengers())) unload(passenger);
		entity.setRemoved(Entity.RemovalReason.UNLOADED_TO_CHUNK);
		removeEntityFromIndex(entity);
	}

	// ---- sounds and particles

	@Override
	public void playSeededSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
			float volume, float pitch, long seed) {
		// Only recorded, capped at RECORD_LIMIT with the oldest dropped; the game broadcasts a
		// sound packet to nearby players.
		synchronized (playedSounds) {
			if (playedSounds.size() >= RECORD_LIMIT) playedSounds.remove(0);
			playedSounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch, gameTime));
		}
	}

	/** Sends particles to every player within 32 blocks; returns how many got them. */
	public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double xDist, double yDist,
			double zDist, double speed) {
		// Players in range are only counted and the call recorded; the game sends each of them a
		// particle packet.
		int receivers = 0;
		for (ServerPlayer player : players) {
			if (player.distanceToSqr(x, y, z) <= 32.0 * 32.0) receivers++;
		}
		record(new SentParticles(particle, x, y, z, count, xDist, yDist, zDist, speed, false, receivers, gameTime));
		return receivers;
	}

	private void record(SentParticles sent) {
		synchronized (sentParticles) {
			if (sentParticles.size() >= RECORD_LIMIT) sentParticles.remove(0);
			sentParticles.add(sent);
		}
	}

	/** The sounds played so far (oldest first). */
	public List<PlayedSound> playedSounds() {
		synchronized (playedSounds) {
			return List.copyOf(playedSounds);
		}
	}

	/** The particles sent so far (oldest first). */
	public List<SentParticles> sentParticles() {
		synchronized (sentParticles) {
			return List.copyOf(sentParticles);
		}
	}

	public void clearRecorded() {
		synchronized (playedSounds) {
			playedSounds.clear();
		}
		synchronized (sentParticles) {
			sentParticles.clear();
		}
	}

	@Override
	public String toString() {
		return "ServerLevel[" + dimension().location() + "]";
	}
}
