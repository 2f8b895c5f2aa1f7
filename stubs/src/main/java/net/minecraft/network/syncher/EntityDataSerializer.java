// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network.syncher;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** How a synced value type is sent and copied. */
public interface EntityDataSerializer<T> {
	StreamCodec<? super RegistryFriendlyByteBuf, T> codec();

	default EntityDataAccessor<T> createAccessor(int id) {
		return new EntityDataAccessor<>(id, this);
	}

	/** A copy for another side (mutable values such as item stacks must not be shared). */
	default T copy(T value) {
		return value;
	}

	static <T> EntityDataSerializer<T> forValueType(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
		return () -> codec;
	}
}
