// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * The client's level: the entities the server lets the client see (by id, added and removed as the tracker
 * says), the local player, time kept in step by ticking, sounds and particles played here. Its blocks are the
 * server level's chunk source, standing in for the chunk packets.
 */
public class ClientLevel extends Level {
	private final Minecraft minecraft = Minecraft.getInstance();
	private final DimensionSpecialEffects effects;

	public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess,
			ChunkSource chunkSource, long seed) {
		super(dimension, dimensionType, registryAccess, true, chunkSource, RandomSource.create(seed));
		this.effects = DimensionSpecialEffects.forType(dimensionType);
	}

	public DimensionSpecialEffects effects() {
		return effects;
	}

	public void setGameTime(long time) {
		this.gameTime = time;
	}

	public void setDayTime(long time) {
		this.dayTime = time;
	}

	/** One client tick of the level: time advances as on the server. */
	public void tick() {
		gameTime++;
		// Day time always advances here, unlike Minecraft, where it stops while the
		// doDaylightCycle rule is off.
		dayTime++;
		oRainLevel = rainLevel;
		oThunderLevel = thunderLevel;
	}

	/** Ticks every entity that is not riding (riders tick with their vehicle), then the block entities. */
	public void tickEntities() {
		for (Entity entity : entityList()) {
			if (!entity.isRemoved() && !entity.isPassenger()) tickNonPassenger(entity);
		}
		removeDiscardedEntities();
		tickBlockEntities();
	}

	private List<Entity> entityList() {
		List<Entity> all = new ArrayList<>();
		getAllEntities().forEach(all::add);
		return all;
	}

	/** Adds an entity the server made visible (or the local player); EntityJoinLevelEvent can cancel it. */
	public void addEntity(Entity entity) {
		if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return;
		Entity old = getEntity(entity.getId());
		if (old != null) removeEntity(old.getId(), Entity.RemovalReason.DISCARDED);
		if (addEntityToIndex(entity)) entity.onAddedToLevel();
	}

	/** The server stopped showing the entity (or it is gone there). */
	public void removeEntity(int id, Entity.RemovalReason reason) {
		Entity entity = getEntity(id);
		if (entity == null) return;
		entity.setRemoved(reason);
		entity.onClientRemoval();
		removeEntityFromIndex(entity);
	}

	public Iterable<Entity> entitiesForRendering() {
		return getAllEntities();
	}

	@Override
	public List<AbstractClientPlayer> players() {
		List<AbstractClientPlayer> players = new ArrayList<>();
		for (Player player : super.players()) {
			if (player instanceof AbstractClientPlayer clientPlayer) players.add(clientPlayer);
		}
		return players;
	}

	/** The block entities of the changed blocks in the loaded chunks within the radius (blocks) of a point. */
	public List<BlockEntity> blockEntitiesNear(Vec3 center, int radius) {
		List<BlockEntity> found = new ArrayList<>();
		int cx = Mth.floor(center.x) >> 4;
		int cz = Mth.floor(center.z) >> 4;
		int chunks = (radius >> 4) + 1;
		for (int x = cx - chunks; x <= cx + chunks; x++) {
			for (int z = cz - chunks; z <= cz + chunks; z++) {
				LevelChunk chunk = getChunkSource().getChunkNow(x, z);
				if (chunk == null) continue;
				for (var changed : chunk.getChangedBlocks().entrySet()) {
					BlockState state = changed.getValue();
					if (!(state.getBlock() instanceof EntityBlock)) continue;
					BlockEntity blockEntity = getBlockEntity(changed.getKey());
					if (blockEntity != null) found.add(blockEntity);
				}
			}
		}
		return found;
	}

	// ---- sky

	public float getTimeOfDay(float partialTick) {
		// Uses dayTime even in a fixed-time dimension, unlike Minecraft, which takes the
		// dimension's fixed time instead.
		double day = Mth.frac(dayTime / 24000.0 - 0.25);
		double eased = 0.5 - Math.cos(day * Math.PI) / 2.0;
		return (float) (day * 2.0 + eased) / 3.0F;
	}

	/** How bright the sky is (0.2 at night up to 1 by day), dimmed by rain and thunder. */
	public float getSkyDarken(float partialTick) {
		float angle = getTimeOfDay(partialTick);
		float light = 1.0F - (Mth.cos(angle * (float) (Math.PI * 2)) * 2.0F + 0.2F);
		light = 1.0F - Mth.clamp(light, 0.0F, 1.0F);
		light *= 1.0F - getRainLevel(partialTick) * 5.0F / 16.0F;
		light *= 1.0F - getThunderLevel(partialTick) * 5.0F / 16.0F;
		return light * 0.8F + 0.2F;
	}

	// ---- sounds and particles

	@Override
	public void playSeededSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
			float volume, float pitch, long seed) {
		// The client plays its own prediction of a sound the server sends to everyone but this player.
		if (except == minecraft.player) playSound(x, y, z, sound.value(), source, volume, pitch, false, seed);
	}

	@Override
	public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
			boolean distanceDelay) {
		playSound(x, y, z, sound, source, volume, pitch, distanceDelay, random.nextLong());
	}

	private void playSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
			boolean distanceDelay, long seed) {
		double distanceSq = minecraft.gameRenderer.getMainCamera().getPosition().distanceToSqr(x, y, z);
		SimpleSoundInstance instance = new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.create(seed), x, y, z);
		if (distanceDelay && distanceSq > 100.0) {
			minecraft.getSoundManager().playDelayed(instance, (int) (Math.sqrt(distanceSq) / 40.0 * 20.0));
		} else {
			minecraft.getSoundManager().play(instance);
		}
	}

	@Override
	public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
		addParticle(particle, false, x, y, z, xd, yd, zd);
	}

	@Override
	public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double xd, double yd, double zd) {
		addParticleInternal(particle, force, false, x, y, z, xd, yd, zd);
	}

	/** As the level renderer does: far (over 32 blocks) or MINIMAL-setting particles are dropped unless forced. */
	private void addParticleInternal(ParticleOptions particle, boolean force, boolean decreased, double x, double y, double z,
			double xd, double yd, double zd) {
		ParticleStatus status = minecraft.options.particles().get();
		if (decreased && status == ParticleStatus.MINIMAL && random.nextInt(10) == 0) status = ParticleStatus.DECREASED;
		if (status == ParticleStatus.DECREASED && random.nextInt(3) == 0) status = ParticleStatus.MINIMAL;
		if (!force) {
			if (minecraft.gameRenderer.getMainCamera().getPosition().distanceToSqr(x, y, z) > 1024.0) return;
			if (status == ParticleStatus.MINIMAL) return;
		}
		minecraft.particleEngine.createParticle(particle, x, y, z, xd, yd, zd);
	}

	@Override
	public String toString() {
		return "ClientLevel";
	}
}
