// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that flies: no gravity and no fall damage, moved by its own velocity with air drag. */
public abstract class FlyingMob extends Mob {
	/**
	 * It moves by LivingEntity.travel here; the game's FlyingMob overrides travel.
	 */
	protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
		super(type, level);
	}
}
