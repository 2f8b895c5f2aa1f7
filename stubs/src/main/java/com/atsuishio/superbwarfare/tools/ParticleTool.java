// Stand-in of the Superb Warfare mod for the project's tests and start.
package com.atsuishio.superbwarfare.tools;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Superb Warfare's explosion looks: particles and sound, in sizes from a bullet's pop to a bomb. */
public final class ParticleTool {
	/** Explosion sizes, each with its spread (blocks), particle count and sound volume. */
	public enum ParticleType {
		MINI(0.2F, 1, 0.5F),
		SMALL(0.6F, 4, 1.5F),
		MEDIUM(1.2F, 8, 3.0F),
		LARGE(2.0F, 14, 5.0F),
		HUGE(3.0F, 22, 7.0F),
		GIANT(4.5F, 32, 9.0F),
		EPIC(6.5F, 48, 12.0F);

		final float spread;
		final int count;
		final float volume;

		ParticleType(float spread, int count, float volume) {
			this.spread = spread;
			this.count = count;
			this.volume = volume;
		}
	}

	private ParticleTool() {}

	/** Sends the explosion's particles to the players near pos and plays its sound; the server's part. */
	public static void spawnExplosionParticles(ParticleType type, Level level, Vec3 pos) {
		if (!(level instanceof ServerLevel server)) {
			return;
		}
		server.sendParticles(ParticleTypes.EXPLOSION, pos.x, pos.y, pos.z, type.count, type.spread, type.spread * 0.5,
				type.spread, 0.0);
		// From LARGE up the blast has a core as big as vanilla's strongest.
		if (type.compareTo(ParticleType.LARGE) >= 0) {
			server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y, pos.z, 1, 0.0, 0.0, 0.0, 0.0);
		}
		server.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, type.volume,
				0.9F + server.getRandom().nextFloat() * 0.2F);
	}

	public static void spawnMiniExplosionParticles(Level level, Vec3 pos) {
		spawnExplosionParticles(ParticleType.MINI, level, pos);
	}
}
