/*
 * Maps each sentry kind to its tuning. Fire rate, spread, spin-up, traverse behaviour and aim
 * speeds are fixed per constant, while ammo, lifetime, damage and ranges are looked up from Config
 * on every call rather than stored. Damage type and entity type are also chosen per constant.
 */
package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.registry.ModDamageTypes;
import com.synovio.mcdivers.registry.ModEntities;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;

/**
 * Per-kit tuning for the two sentry kinds.
 */
public enum SentryType {
	/**
	 * Arguments in order: rounds per second, spread, spin-up ticks, whether it fires while
	 * traversing, yaw speed, pitch speed.
	 */
	MACHINE_GUN(10.0, 0.8f, 0, false, 4.8f, 3.0f),
	/**
	 * 80/3 is about 26.67 rounds per second, which roundsPerTick turns into 4/3 of a round per
	 * tick.
	 */
	GATLING(80.0 / 3.0, 0.85f, 8, true, 9.0f, 6.0f);

	private final double roundsPerSecond;
	private final float spread;
	private final int spinUpTicks;
	private final boolean fireWhileTraversing;
	/** Traverse/elevation speed in degrees per tick. */
	private final float yawSpeed;
	private final float pitchSpeed;

	SentryType(double roundsPerSecond, float spread, int spinUpTicks, boolean fireWhileTraversing,
			float yawSpeed, float pitchSpeed) {
		this.roundsPerSecond = roundsPerSecond;
		this.spread = spread;
		this.spinUpTicks = spinUpTicks;
		this.fireWhileTraversing = fireWhileTraversing;
		this.yawSpeed = yawSpeed;
		this.pitchSpeed = pitchSpeed;
	}

	public float yawSpeed() {
		return yawSpeed;
	}

	public float pitchSpeed() {
		return pitchSpeed;
	}

	/** Fire rate is stated in rounds per second and converted here. */
	public double roundsPerTick() {
		// At 20 ticks per second, the machine gun's 10 gives 0.5, one round every two ticks.
		return roundsPerSecond / 20.0;
	}

	public float spread() {
		return spread;
	}

	/** 0 = no spin-up. */
	public int spinUpTicks() {
		return spinUpTicks;
	}

	/**
	 * False for MACHINE_GUN (0 ticks) and true for GATLING (8 ticks).
	 */
	public boolean hasSpinUp() {
		return spinUpTicks > 0;
	}

	public boolean firesWhileTraversing() {
		return fireWhileTraversing;
	}

	public int ammo() {
		// These switch expressions cover both constants, so a new kind needs a case in each one or
		// it will not compile.
		return switch (this) {
			case MACHINE_GUN -> Config.SENTRY_AMMO.get();
			case GATLING -> Config.GATLING_AMMO.get();
		};
	}

	public int lifetimeTicks() {
		// Config gives seconds; for example, 30 seconds becomes 600 ticks.
		return 20 * switch (this) {
			case MACHINE_GUN -> Config.SENTRY_LIFETIME_SECONDS.get();
			case GATLING -> Config.GATLING_LIFETIME_SECONDS.get();
		};
	}

	public float damage() {
		return switch (this) {
			case MACHINE_GUN -> Config.SENTRY_DAMAGE.get().floatValue();
			case GATLING -> Config.GATLING_DAMAGE.get().floatValue();
		};
	}

	public double range() {
		return switch (this) {
			case MACHINE_GUN -> Config.SENTRY_RANGE.get();
			case GATLING -> Config.GATLING_RANGE.get();
		};
	}

	/**
	 * Range against airborne targets; never shorter than the ground range.
	 */
	public double airRange() {
		double ground = range();
		double air = switch (this) {
			case MACHINE_GUN -> Config.SENTRY_AA_RANGE.get();
			case GATLING -> Config.GATLING_AA_RANGE.get();
		};
		// For example, a ground range of 40 and an air range of 30 give 40.
		return Math.max(ground, air);
	}

	public ResourceKey<DamageType> damageType() {
		return switch (this) {
			case MACHINE_GUN -> ModDamageTypes.SENTRY_GUN;
			case GATLING -> ModDamageTypes.GATLING_SENTRY;
		};
	}

	public EntityType<SentryEntity> entityType() {
		return switch (this) {
			case MACHINE_GUN -> ModEntities.SENTRY.get();
			case GATLING -> ModEntities.GATLING_SENTRY.get();
		};
	}
}
