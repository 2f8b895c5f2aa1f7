// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.material.Fluids;

/**
 * A level on either side: blocks (through its chunk source), block entities, entities by id and UUID, time, weather.
 * The server level ({@code ServerLevel}) and the client level ({@code ClientLevel}) extend it; a client level may
 * share the server level's chunk source, which stands in for the chunk packets.
 */
public abstract class Level implements LevelAccessor {
	public static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace("overworld"));

	public final boolean isClientSide;
	public final RandomSource random;
	private final ResourceKey<Level> dimension;
	private final DimensionType dimensionType;
	private final RegistryAccess registryAccess;
	protected final ChunkSource chunkSource;
	private DamageSources damageSources;
	private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
	private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
	protected long gameTime;
	protected long dayTime;
	protected float oRainLevel;
	protected float rainLevel;
	protected float oThunderLevel;
	protected float thunderLevel;

	protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, boolean isClientSide,
			@Nullable ChunkSource chunkSource, RandomSource random) {
		this.dimension = dimension;
		this.dimensionType = dimensionType;
		this.registryAccess = registryAccess;
		this.isClientSide = isClientSide;
		this.random = random;
		this.chunkSource = chunkSource != null ? chunkSource : createChunkSource(dimensionType);
	}

	/** The chunk source made when none is given (a client level may pass the server level's to share its blocks). */
	protected ChunkSource createChunkSource(DimensionType type) {
		return new ChunkSource(type.minY(), type.height());
	}

	// ---- identity, registries, time

	@Override
	public boolean isClientSide() {
		return isClientSide;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	@Override
	public DimensionType dimensionType() {
		return dimensionType;
	}

	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	public DamageSources damageSources() {
		if (damageSources == null) damageSources = new DamageSources(registryAccess);
		return damageSources;
	}

	@Override
	public RandomSource getRandom() {
		return random;
	}

	@Override
	@Nullable
	public MinecraftServer getServer() {
		return null;
	}

	@Override
	public long getGameTime() {
		return gameTime;
	}

	public long getDayTime() {
		return dayTime;
	}

	public ChunkSource getChunkSource() {
		return chunkSource;
	}

	// ---- weather (no weather cycle: levels stay as they are set)

	public float getRainLevel(float partialTick) {
		return oRainLevel + (rainLevel - oRainLevel) * partialTick;
	}

	public void setRainLevel(float level) {
		float clamped = Math.max(0.0F, Math.min(1.0F, level));
		this.oRainLevel = clamped;
		this.rainLevel = clamped;
	}

	public float getThunderLevel(float partialTick) {
		return (oThunderLevel + (thunderLevel - oThunderLevel) * partialTick) * getRainLevel(partialTick);
	}

	public void setThunderLevel(float level) {
		float clamped = Math.max(0.0F, Math.min(1.0F, level));
		this.oThunderLevel = clamped;
		this.thunderLevel = clamped;
	}

	// ---- blocks

	@Override
	public int getHeight() {
		return dimensionType.height();
	}

	@Override
	public int getMinBuildHeight() {
		return dimensionType.minY();
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		// Outside the build height this gives plain air; the game gives void air there.
		if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
		return chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
	}

	@Override
	public FluidState getFluidState(BlockPos pos) {
		if (isOutsideBuildHeight(pos)) return Fluids.EMPTY.defaultFluidState();
		return getBlockState(pos).getFluidState();
	}

	public LevelChunk getChunkAt(BlockPos pos) {
		return chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	@Override
	public boolean hasChunk(int chunkX, int chunkZ) {
		return chunkSource.hasChunk(chunkX, chunkZ);
	}

	public boolean isLoaded(BlockPos pos) {
		return !isOutsideBuildHeight(pos) && hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	/**
	 * Sets the block and runs the place/remove hooks. A client level that shows the server's chunks keeps no
	 * predictions of its own: only the server changes those blocks, so this returns false there.
	 */
	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		// The flags are not read: no neighbour updates or client sync happen, unlike the game,
		// which acts on them.
		if (isOutsideBuildHeight(pos)) return false;
		if (isClientSide && chunkSource instanceof net.minecraft.server.level.ServerChunkCache) return false;
		pos = pos.immutable();
		BlockState old = getChunkAt(pos).setBlockState(pos, state);
		if (old == null) return false;
		if (old.getBlock() != state.getBlock()) {
			old.onRemove(this, pos, state, false);
			BlockEntity gone = blockEntities.remove(pos);
			if (gone != null) gone.setRemoved();
		}
		BlockEntity blockEntity = getBlockEntity(pos);
		if (blockEntity != null) blockEntity.setBlockState(state);
		state.onPlace(this, pos, old, false);
		return true;
	}

	@Override
	public boolean removeBlock(BlockPos pos, boolean isMoving) {
		FluidState fluid = getFluidState(pos);
		// Only water is kept here, always as a source block; the game uses the fluid's own block,
		// so lava and flowing water keep their form.
		BlockState replacement = fluid.getType() == Fluids.WATER ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
		return setBlock(pos, replacement, 3 | (isMoving ? 64 : 0));
	}

	/** The block entity of the block at pos, made on first use when the block has one (on either side). */
	@Override
	@Nullable
	public BlockEntity getBlockEntity(BlockPos pos) {
		BlockState state = getBlockState(pos);
		BlockEntity existing = blockEntities.get(pos);
		if (!(state.getBlock() instanceof EntityBlock entityBlock)) {
			if (existing != null) {
				existing.setRemoved();
				blockEntities.remove(pos);
			}
			return null;
		}
		if (existing != null && !existing.isRemoved() && existing.getType().isValid(state)) {
			// The block update: a client's block entity takes the state the server set.
			existing.setBlockState(state);
			return existing;
		}
		BlockEntity made = entityBlock.newBlockEntity(pos.immutable(), state);
		if (made == null) return null;
		made.setLevel(this);
		blockEntities.put(pos.immutable(), made);
		return made;
	}

	/** Runs the tickers of the block entities in loaded chunks. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void tickBlockEntities() {
		for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
			BlockPos pos = be.getBlockPos();
			if (be.isRemoved() || !isLoaded(pos)) continue;
			BlockState state = getBlockState(pos);
			if (state.getBlock() instanceof EntityBlock eb) {
				BlockEntityTicker ticker = eb.getTicker(this, state, be.getType());
				if (ticker != null) ticker.tick(this, pos, state, be);
			}
		}
	}

	/** Height of the first block above the topmost block the heightmap type counts (by scanning the column). */
	@Override
	public int getHeight(Heightmap.Types type, int x, int z) {
		LevelChunk chunk = chunkSource.getChunk(x >> 4, z >> 4);
		int top = Math.min(getMaxBuildHeight() - 1, chunk.getHighestNonTerrainY());
		for (int y = top; y >= getMinBuildHeight(); y--) {
			if (type.isOpaque().test(chunk.getBlockState(x, y, z))) return y + 1;
		}
		return getMinBuildHeight();
	}

	/**
	 * Light without a light engine: sky light is 15 in the open, 14 beside an open column, else 0; block light is
	 * the brightest placed light source's emission less its step (Manhattan) distance, walls not counted.
	 */
	@Override
	public int getBrightness(LightLayer layer, BlockPos pos) {
		if (layer == LightLayer.SKY) {
			if (canSeeSky(pos)) return 15;
			for (net.minecraft.core.Direction d : new net.minecraft.core.Direction[] {net.minecraft.core.Direction.NORTH,
					net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST, net.minecraft.core.Direction.EAST}) {
				if (canSeeSky(pos.relative(d))) return 14;
			}
			return 0;
		}
		int best = 0;
		for (int cx = (pos.getX() - 15) >> 4; cx <= (pos.getX() + 15) >> 4; cx++) {
			for (int cz = (pos.getZ() - 15) >> 4; cz <= (pos.getZ() + 15) >> 4; cz++) {
				for (java.util.Map.Entry<BlockPos, BlockState> e : chunkSource.getChunk(cx, cz).getLightSources().entrySet()) {
					int emission = e.getValue().getLightEmission();
					if (emission <= best) continue;
					BlockPos p = e.getKey();
					int steps = Math.abs(p.getX() - pos.getX()) + Math.abs(p.getY() - pos.getY()) + Math.abs(p.getZ() - pos.getZ());
					best = Math.max(best, emission - steps);
				}
			}
		}
		return best;
	}

	/** Open to the sky: nothing above that blocks light (air and see-through blocks such as glass let it pass). */
	@Override
	public boolean canSeeSky(BlockPos pos) {
		if (!dimensionType.hasSkyLight()) return false;
		LevelChunk chunk = chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
		int top = Math.min(getMaxBuildHeight() - 1, chunk.getHighestNonTerrainY());
		for (int y = top; y >= pos.getY(); y--) {
			BlockState state = chunk.getBlockState(pos.getX(), y, pos.getZ());
			if (state.isAir()) continue;
			if (state.canOcclude() || !state.getFluidState().isEmpty() || state.is(net.minecraft.tags.BlockTags.LEAVES)) return false;
		}
		return true;
	}

	// ---- entities

	/** A new entity joins the level. Only the server adds entities (ServerLevel); a client level refuses, as in the game. */
	public boolean addFreshEntity(Entity entity) {
		return false;
	}

	/** Adds an entity to this level's index (no event); false if its id or UUID is taken. */
	protected boolean addEntityToIndex(Entity entity) {
		if (entitiesById.containsKey(entity.getId()) || entitiesByUuid.containsKey(entity.getUUID())) return false;
		entitiesById.put(entity.getId(), entity);
		entitiesByUuid.put(entity.getUUID(), entity);
		return true;
	}

	/** Drops an entity from the index and calls its removed-from-level hook. */
	protected void removeEntityFromIndex(Entity entity) {
		if (entitiesById.get(entity.getId()) == entity) {
			entitiesById.remove(entity.getId());
			entitiesByUuid.remove(entity.getUUID());
			entity.onRemovedFromLevel();
		}
	}

	/** Drops every entity that was removed (discarded, killed) since the last sweep. */
	protected void removeDiscardedEntities() {
		for (Entity entity : new ArrayList<>(entitiesById.values())) {
			if (entity.isRemoved()) removeEntityFromIndex(entity);
		}
	}

	/** One entity's tick as the game does it: old position, tick count, tick; passengers after their vehicle. */
	protected void tickNonPassenger(Entity entity) {
		entity.setOldPosAndRot();
		entity.tickCount++;
		entity.tick();
		for (Entity passenger : List.copyOf(entity.getPassengers())) tickPassenger(entity, passenger);
	}

	private void tickPassenger(Entity vehicle, Entity passenger) {
		if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
			passenger.stopRiding();
			return;
		}
		passenger.setOldPosAndRot();
		passenger.tickCount++;
		passenger.rideTick();
		for (Entity p : List.copyOf(passenger.getPassengers())) tickPassenger(passenger, p);
	}

	/** Every entity in the level (removed ones excluded). */
	public Iterable<Entity> getAllEntities() {
		List<Entity> all = new ArrayList<>(entitiesById.size());
		for (Entity e : entitiesById.values()) if (!e.isRemoved()) all.add(e);
		return all;
	}

	@Nullable
	public Entity getEntity(int id) {
		Entity entity = entitiesById.get(id);
		return entity == null || entity.isRemoved() ? null : entity;
	}

	@Nullable
	public Entity getEntity(UUID uuid) {
		Entity entity = entitiesByUuid.get(uuid);
		return entity == null || entity.isRemoved() ? null : entity;
	}

	public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
		List<Entity> found = new ArrayList<>();
		for (Entity e : entitiesById.values()) {
			if (e == except || e.isRemoved()) continue;
			if (e.getBoundingBox().intersects(box) && filter.test(e)) found.add(e);
		}
		return found;
	}

	public List<Entity> getEntities(@Nullable Entity except, AABB box) {
		return getEntities(except, box, e -> !e.isSpectator());
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity e : entitiesById.values()) {
			if (e.isRemoved() || !type.isInstance(e)) continue;
			T t = type.cast(e);
			if (e.getBoundingBox().intersects(box) && filter.test(t)) found.add(t);
		}
		return found;
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		return getEntitiesOfClass(type, box, e -> !e.isSpectator());
	}

	/** The players in this level. */
	public List<? extends Player> players() {
		List<Player> players = new ArrayList<>();
		for (Entity e : entitiesById.values()) if (e instanceof Player p && !p.isRemoved()) players.add(p);
		return players;
	}

	@Nullable
	public Player getPlayerByUUID(UUID uuid) {
		for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
		return null;
	}

	/** The nearest player within maxDistance (negative: any distance) that passes the filter. */
	@Nullable
	public Player getNearestPlayer(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> filter) {
		Player best = null;
		double bestSq = Double.MAX_VALUE;
		for (Player p : players()) {
			if (filter != null && !filter.test(p)) continue;
			double d = p.distanceToSqr(x, y, z);
			if ((maxDistance < 0.0 || d < maxDistance * maxDistance) && d < bestSq) {
				bestSq = d;
				best = p;
			}
		}
		return best;
	}

	@Nullable
	public Player getNearestPlayer(Entity entity, double maxDistance) {
		return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, e -> !e.isSpectator());
	}

	// ---- collision

	/** The collision boxes of the blocks that meet the box (each as a shape placed in the world). */
	public Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
		List<VoxelShape> shapes = new ArrayList<>();
		int x0 = floor(box.minX - 1.0E-7) - 1, x1 = floor(box.maxX + 1.0E-7) + 1;
		int y0 = floor(box.minY - 1.0E-7) - 1, y1 = floor(box.maxY + 1.0E-7) + 1;
		int z0 = floor(box.minZ - 1.0E-7) - 1, z1 = floor(box.maxZ + 1.0E-7) + 1;
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int x = x0; x <= x1; x++) {
			for (int z = z0; z <= z1; z++) {
				for (int y = y0; y <= y1; y++) {
					pos.set(x, y, z);
					// The entity is not passed on, so shapes come from an empty collision context;
					// the game uses the entity's own.
					VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
					if (shape.isEmpty()) continue;
					VoxelShape placed = shape.move(x, y, z);
					for (AABB b : placed.toAabbs()) {
						if (b.intersects(box)) {
							shapes.add(placed);
							break;
						}
					}
				}
			}
		}
		return shapes;
	}

	/** No block collision box and no other solid entity (boats, shulkers) meets the box. */
	public boolean noCollision(@Nullable Entity entity, AABB box) {
		// No world border is checked here; the game also fails a box that crosses the border for
		// an entity.
		if (getBlockCollisions(entity, box).iterator().hasNext()) return false;
		for (Entity other : getEntities(entity, box.inflate(1.0E-7), e -> e.canBeCollidedWith())) {
			if (entity == null || !entity.isPassengerOfSameVehicle(other)) return false;
		}
		return true;
	}

	private static int floor(double v) {
		int i = (int) v;
		return v < i ? i - 1 : i;
	}

	// ---- sounds and particles (the server records them; the client level plays and shows them)

	/** Plays a sound for every player near it except {@code except}. The base level does nothing; the sides override. */
	public void playSeededSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
			float volume, float pitch, long seed) {
	}

	public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		playSeededSound(except, x, y, z, net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, volume, pitch,
				random.nextLong());
	}

	public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
		playSeededSound(except, x, y, z, sound, source, volume, pitch, random.nextLong());
	}

	/** A sound heard only on this side (the client level plays it; a server level has no one to play it to). */
	public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
	}

	/** A particle on this side: shown by the client level; the server level sends particles with sendParticles instead. */
	public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
	}

	public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double xd, double yd, double zd) {
		addParticle(particle, x, y, z, xd, yd, zd);
	}

	// ---- explosions

	public enum ExplosionInteraction {
		NONE,
		BLOCK,
		MOB,
		TNT,
		BLOW
	}

	public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
		return explode(source, null, null, x, y, z, radius, false, interaction);
	}

	public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
			double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
		return explode(source, damageSource, calculator, x, y, z, radius, fire, interaction, true,
				net.minecraft.core.particles.ParticleTypes.EXPLOSION, net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER,
				net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE);
	}

	/**
	 * The explosion: ExplosionEvent.Start (cancelled: nothing happens), rays find the blocks, Detonate lists the
	 * entities, entities are hurt and pushed, then the blocks break when the interaction destroys blocks.
	 */
	public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
			double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction, boolean spawnParticles,
			ParticleOptions smallParticles, ParticleOptions largeParticles, Holder<SoundEvent> sound) {
		// Game rules are not read: MOB breaks blocks even with mob griefing off, and every
		// breaking kind decays, where the game picks DESTROY or DESTROY_WITH_DECAY by rule.
		Explosion.BlockInteraction blocks = switch (interaction) {
			case NONE -> Explosion.BlockInteraction.KEEP;
			case BLOCK, MOB, TNT -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
			case BLOW -> Explosion.BlockInteraction.TRIGGER_BLOCK;
		};
		Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, blocks, smallParticles, largeParticles, sound);
		if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ExplosionEvent.Start(this, explosion)).isCanceled()) {
			return explosion;
		}
		explosion.explode();
		explosion.finalizeExplosion(spawnParticles);
		return explosion;
	}
}
