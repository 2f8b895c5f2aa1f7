// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Line of sight of a mob, remembered until the next tick. */
public class Sensing {
	private final Mob mob;
	private final Set<Integer> seen = new HashSet<>();
	private final Set<Integer> unseen = new HashSet<>();

	public Sensing(Mob mob) {
		this.mob = mob;
	}

	public void tick() {
		seen.clear();
		unseen.clear();
	}

	public boolean hasLineOfSight(Entity entity) {
		int id = entity.getId();
		if (seen.contains(id)) return true;
		if (unseen.contains(id)) return false;
		boolean sees = mob.hasLineOfSight(entity);
		(sees ? seen : unseen).add(id);
		return sees;
	}
}
