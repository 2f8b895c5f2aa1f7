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

	Optional<ResourceKey<T>> getResourceKey(T value);

	/** The number of the entry, or -1. */
	int getId(@Nullable T value);

	@Nullable
	T byId(int id);

	@Nullable
	T get(@Nullable ResourceLocation id);

	@Nullable
	T get(@Nullable ResourceKey<T> key);

	default Optional<T> getOptional(@Nullable ResourceLocation id) {
		return Optional.ofNullable(get(id));
	}

	default Optional<T> getOptional(@Nullable ResourceKey<T> key) {
		return Optional.ofNullable(get(key));
	}

	default T getOrThrow(ResourceKey<T> key) {
		T value = get(key);
		if (value == null) throw new IllegalStateException("Missing key in " + key() + ": " + key);
		return value;
	}

	boolean containsKey(ResourceLocation id);

	boolean containsKey(ResourceKey<T> key);

	Set<ResourceLocation> keySet();

	Set<ResourceKey<T>> registryKeySet();

	Set<Map.Entry<ResourceKey<T>, T>> entrySet();

	int size();

	Stream<T> stream();

	Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

	default Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
		return getHolder(ResourceKey.create(key(), id));
	}

	default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
		return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
	}

	Stream<Holder.Reference<T>> holders();

	/** The registry's holder of a registered value, else a direct holder. */
	Holder<T> wrapAsHolder(T value);

	Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

	Stream<TagKey<T>> getTagNames();

	/** Sets the members of the tags (replacing what was bound before). */
	void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

	/** Adds an entry; registries reject duplicate ids. */
	Holder.Reference<T> register(ResourceKey<T> key, T value);

	default HolderLookup.RegistryLookup<T> asLookup() {
		Registry<T> self = this;
		return new HolderLookup.RegistryLookup<>() {
			@Override
			public ResourceKey<? extends Registry<? extends T>> key() {
				return self.key();
			}

			@Override
			public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
				return self.getHolder(entryKey);
			}
		};
	}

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
