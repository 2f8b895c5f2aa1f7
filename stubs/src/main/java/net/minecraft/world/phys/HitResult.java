// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.phys;

/** What a ray or projectile hit: a block, an entity, or nothing (MISS). */
public abstract class HitResult {
	protected final Vec3 location;

	protected HitResult(Vec3 location) {
		this.location = location;
	}

	public abstract Type getType();

	public Vec3 getLocation() {
		return location;
	}

	public enum Type {
		MISS,
		BLOCK,
		ENTITY
	}
}
