// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Entries by id and by number; {@link MappedRegistry} is the one implementation. */
public interface Registry<T> extends Iterable<T> {
	ResourceKey<? extends Registry<T>> key();

	@Nullable
	ResourceLocation getKey(T value);

	@Nullable
	T get(@Nullable ResourceLocation id);

	@Nullable
	T get(@Nullable ResourceKey<T> key);

	default Optional<T> getOptional(@Nullable ResourceLocation id) {
		return Optional.ofNullable(get(id));
	}

	boolean containsKey(ResourceLocation id);

	boolean containsKey(ResourceKey<T> key);

	Set<ResourceLocation> keySet();

	int size();

	Stream<T> stream();

	Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

	default Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
		return getHolder(ResourceKey.create(key(), id));
	}

	default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
		return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
	}

	/** The registry's holder of a registered value, else a direct holder. */
	Holder<T> wrapAsHolder(T value);

	/** Sets the members of the tags (replacing what was bound before). */
	void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

	/** Adds an entry; registries reject duplicate ids. */
	Holder.Reference<T> register(ResourceKey<T> key, T value);

	default Codec<T> byNameCodec() {
		return ResourceLocation.CODEC.flatXmap(
				id -> {
					T value = get(id);
					return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown registry key in " + key() + ": " + id);
				},
				value -> {
					ResourceLocation id = getKey(value);
					return id != null ? DataResult.success(id) : DataResult.error(() -> "Unknown registry element in " + key() + ": " + value);
				});
	}

	static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
		registry.register(key, value);
		return value;
	}

	static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
		return register(registry, ResourceKey.create(registry.key(), id), value);
	}

	static <T> T register(Registry<? super T> registry, String id, T value) {
		return registerUnchecked(registry, ResourceLocation.parse(id), value);
	}

	@SuppressWarnings("unchecked")
	private static <V, T> T registerUnchecked(Registry<V> registry, ResourceLocation id, T value) {
		registry.register(ResourceKey.create(registry.key(), id), (V) value);
		return value;
	}
}
