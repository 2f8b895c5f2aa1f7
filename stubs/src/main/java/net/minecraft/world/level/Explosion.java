// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** One explosion, computed as the game does: rays for the blocks, exposure for the entities. */
public class Explosion {
	private static final ExplosionDamageCalculator EXPLOSION_DAMAGE_CALCULATOR = new ExplosionDamageCalculator();

	private final boolean fire;
	private final BlockInteraction blockInteraction;
	private final Level level;
	private final double x;
	private final double y;
	private final double z;
	@Nullable
	private final Entity source;
	private final float radius;
	private final DamageSource damageSource;
	private final ExplosionDamageCalculator damageCalculator;
	private final ParticleOptions smallExplosionParticles;
	private final ParticleOptions largeExplosionParticles;
	private final Holder<SoundEvent> explosionSound;
	private final List<BlockPos> toBlow = new ArrayList<>();
	private final Map<Player, Vec3> hitPlayers = new HashMap<>();

	public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
			double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction,
			ParticleOptions smallParticles, ParticleOptions largeParticles, Holder<SoundEvent> sound) {
		this.level = level;
		this.source = source;
		this.radius = radius;
		this.x = x;
		this.y = y;
		this.z = z;
		this.fire = fire;
		this.blockInteraction = blockInteraction;
		this.damageSource = damageSource == null ? level.damageSources().explosion(this) : damageSource;
		// A null calculator always gets the default here; the game uses an entity-based calculator
		// when a source entity is given.
		this.damageCalculator = calculator == null ? EXPLOSION_DAMAGE_CALCULATOR : calculator;
		this.smallExplosionParticles = smallParticles;
		this.largeExplosionParticles = largeParticles;
		this.explosionSound = sound;
	}

	/** Share of sample points on the entity's box that see the centre (no collider block in between), 0..1. */
	public static float getSeenPercent(Vec3 center, Entity entity) {
		AABB box = entity.getBoundingBox();
		double sx = 1.0 / ((box.maxX - box.minX) * 2.0 + 1.0);
		double sy = 1.0 / ((box.maxY - box.minY) * 2.0 + 1.0);
		double sz = 1.0 / ((box.maxZ - box.minZ) * 2.0 + 1.0);
		double ox = (1.0 - Math.floor(1.0 / sx) * sx) / 2.0;
		double oz = (1.0 - Math.floor(1.0 / sz) * sz) / 2.0;
		if (sx < 0.0 || sy < 0.0 || sz < 0.0) return 0.0F;
		int seen = 0;
		int total = 0;
		for (double fx = 0.0; fx <= 1.0; fx += sx) {
			for (double fy = 0.0; fy <= 1.0; fy += sy) {
				for (double fz = 0.0; fz <= 1.0; fz += sz) {
					double px = Mth.lerp(fx, box.minX, box.maxX);
					double py = Mth.lerp(fy, box.minY, box.maxY);
					double pz = Mth.lerp(fz, box.minZ, box.maxZ);
					Vec3 point = new Vec3(px + ox, py, pz + oz);
					if (entity.level().clip(new ClipContext(point, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS) {
						seen++;
					}
					total++;
				}
			}
		}
		return total == 0 ? 0.0F : (float) seen / total;
	}

	/** Finds the blocks (16 x 16 x 16 rays from the centre) and the entities, posts Detonate, hurts and pushes them. */
	public void explode() {
		// No EXPLODE game event is sent here, unlike the game's explode.
		Set<BlockPos> blocks = new HashSet<>();
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 16; j++) {
				for (int k = 0; k < 16; k++) {
					if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
					double dx = i / 15.0F * 2.0F - 1.0F;
					double dy = j / 15.0F * 2.0F - 1.0F;
					double dz = k / 15.0F * 2.0F - 1.0F;
					double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
					dx /= len;
					dy /= len;
					dz /= len;
					float strength = radius * (0.7F + level.random.nextFloat() * 0.6F);
					double px = x, py = y, pz = z;
					while (strength > 0.0F) {
						BlockPos pos = BlockPos.containing(px, py, pz);
						if (level.isOutsideBuildHeight(pos)) break;
						BlockState state = level.getBlockState(pos);
						FluidState fluid = level.getFluidState(pos);
						Optional<Float> resistance = damageCalculator.getBlockExplosionResistance(this, level, pos, state, fluid);
						if (resistance.isPresent()) strength -= (resistance.get() + 0.3F) * 0.3F;
						if (strength > 0.0F && damageCalculator.shouldBlockExplode(this, level, pos, state, strength)) blocks.add(pos);
						px += dx * 0.3F;
						py += dy * 0.3F;
						pz += dz * 0.3F;
						strength -= 0.22500001F;
					}
				}
			}
		}
		toBlow.addAll(blocks);

		float diameter = radius * 2.0F;
		AABB area = new AABB(Mth.floor(x - diameter - 1.0), Mth.floor(y - diameter - 1.0), Mth.floor(z - diameter - 1.0),
				Mth.floor(x + diameter + 1.0), Mth.floor(y + diameter + 1.0), Mth.floor(z + diameter + 1.0));
		List<Entity> entities = level.getEntities(source, area);
		net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ExplosionEvent.Detonate(level, this, entities));
		Vec3 center = center();
		for (Entity entity : entities) {
			if (entity.ignoreExplosion(this)) continue;
			double distance = Math.sqrt(entity.distanceToSqr(center)) / diameter;
			if (distance > 1.0) continue;
			double ex = entity.getX() - x;
			// Eye height is used for every entity; the game measures primed TNT from its feet.
			double ey = entity.getEyeY() - y;
			double ez = entity.getZ() - z;
			double len = Math.sqrt(ex * ex + ey * ey + ez * ez);
			if (len == 0.0) continue;
			ex /= len;
			ey /= len;
			ez /= len;
			if (damageCalculator.shouldDamageEntity(this, entity)) {
				entity.hurt(damageSource, damageCalculator.getEntityDamageAmount(this, entity));
			}
			double impact = (1.0 - distance) * getSeenPercent(center, entity) * damageCalculator.getKnockbackMultiplier(entity);
			double knockback = entity instanceof LivingEntity living
					? impact * (1.0 - living.getAttributeValue(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE))
					: impact;
			Vec3 push = new Vec3(ex * knockback, ey * knockback, ez * knockback);
			entity.setDeltaMovement(entity.getDeltaMovement().add(push));
			if (entity instanceof Player player && !player.isSpectator() && !(player.isCreative() && player.getAbilities().flying)) {
				hitPlayers.put(player, push);
			}
		}
	}

	/** Plays the sound (recorded by a server level), shows the particles on a client, breaks the blocks if asked. */
	public void finalizeExplosion(boolean spawnParticles) {
		// Played through playSound on either side; the game plays it only on a client, as a local
		// sound.
		level.playSound(null, x, y, z, explosionSound, SoundSource.BLOCKS, 4.0F,
				(1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.2F) * 0.7F);
		if (spawnParticles) {
			boolean large = radius >= 2.0F && interactsWithBlocks();
			level.addParticle(large ? largeExplosionParticles : smallExplosionParticles, x, y, z, 1.0, 0.0, 0.0);
		}
		if (interactsWithBlocks() && !level.isClientSide()) {
			// Blocks are removed in list order with no drops or explosion-hit hooks, and
			// TRIGGER_BLOCK breaks them too; the game shuffles them and leaves blocks standing for
			// that interaction.
			for (BlockPos pos : toBlow) {
				if (!level.getBlockState(pos).isAir()) level.removeBlock(pos, false);
			}
		}
		// Fire (when asked) is not placed: the stand-in has no fire block.
	}

	public boolean interactsWithBlocks() {
		return blockInteraction != BlockInteraction.KEEP;
	}

	public Map<Player, Vec3> getHitPlayers() {
		return hitPlayers;
	}

	@Nullable
	public Entity getDirectSourceEntity() {
		return source;
	}

	@Nullable
	public LivingEntity getIndirectSourceEntity() {
		if (source == null) return null;
		if (source instanceof LivingEntity living) return living;
		// Primed TNT's owner is not looked up here, unlike the game.
		if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) return owner;
		return null;
	}

	public Vec3 center() {
		return new Vec3(x, y, z);
	}

	public float radius() {
		return radius;
	}

	public enum BlockInteraction {
		KEEP,
		DESTROY,
		DESTROY_WITH_DECAY,
		TRIGGER_BLOCK
	}
}
