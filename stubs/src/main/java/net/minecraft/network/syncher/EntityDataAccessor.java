// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network.syncher;

/** The id (per entity class hierarchy) and serializer of one synced value. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof EntityDataAccessor<?> a && a.id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
