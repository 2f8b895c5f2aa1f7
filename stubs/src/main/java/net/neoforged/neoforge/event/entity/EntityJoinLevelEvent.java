// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when an entity is added to a level; cancelled, the entity is not added. */
public class EntityJoinLevelEvent extends EntityEvent implements ICancellableEvent {
	private final Level level;
	/**
	 * Unread here; NeoForge offers loadedFromDisk().
	 */
	private final boolean loadedFromDisk;

	public EntityJoinLevelEvent(Entity entity, Level level, boolean loadedFromDisk) {
		super(entity);
		this.level = level;
		this.loadedFromDisk = loadedFromDisk;
	}

	public EntityJoinLevelEvent(Entity entity, Level level) {
		this(entity, level, false);
	}

	public Level getLevel() {
		return level;
	}
}
