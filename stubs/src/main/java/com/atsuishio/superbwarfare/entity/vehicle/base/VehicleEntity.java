// Stand-in of the Superb Warfare mod for the project's tests and start.
package com.atsuishio.superbwarfare.entity.vehicle.base;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A vehicle: not a living entity, but it has health of its own up to its type's maximum, and is wrecked at 0. */
public abstract class VehicleEntity extends Entity {
	private float health;

	protected VehicleEntity(EntityType<?> type, Level level) {
		super(type, level);
		this.health = getMaxHealth();
	}

	public abstract float getMaxHealth();

	@Override
	public boolean isPickable() {
		// Shots and the crosshair hit vehicles.
		return !isRemoved();
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source) || isRemoved() || level().isClientSide()) {
			return false;
		}
		health -= amount;
		if (health <= 0.0F) {
			discard();
		}
		return true;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		// The stand-in syncs nothing: clients draw no vehicles.
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		health = tag.contains("Health") ? tag.getFloat("Health") : getMaxHealth();
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putFloat("Health", health);
	}
}
