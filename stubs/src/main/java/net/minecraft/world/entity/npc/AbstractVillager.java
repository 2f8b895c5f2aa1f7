// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * No trading here, unlike Minecraft's villager base.
 */
public abstract class AbstractVillager extends PathfinderMob {
	protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
		super(type, level);
	}
}
