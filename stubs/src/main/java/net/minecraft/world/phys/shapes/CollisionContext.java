// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.phys.shapes;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Who asks for a collision shape (an entity, or nobody). */
public interface CollisionContext {
	Optional<Entity> entity();

	static CollisionContext empty() {
		return Optional::empty;
	}

	static CollisionContext of(@Nullable Entity entity) {
		return () -> Optional.ofNullable(entity);
	}
}
