// Stand-in of the Superb Warfare mod for the project's tests and start.
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The LAV-150 armoured car. */
public class Lav150Entity extends VehicleEntity {
	public static final float MAX_HEALTH = 250.0F;

	public Lav150Entity(EntityType<Lav150Entity> type, Level level) {
		super(type, level);
	}

	@Override
	public float getMaxHealth() {
		return MAX_HEALTH;
	}
}
