// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry: entries in registration order, numbered from 0, with bound tags. */
public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final List<Holder.Reference<T>> byId = new ArrayList<>();
	private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
	private final Map<T, Integer> toId = new IdentityHashMap<>();
	private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	@Override
	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	@Override
	public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
		// No freeze check: entries can be added at any time, whereas the game's registry throws
		// once it is frozen.
		if (byLocation.containsKey(entryKey.location())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.location());
		if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
		Holder.Reference<T> holder = new Holder.Reference<>(this, entryKey, value);
		toId.put(value, byId.size());
		byId.add(holder);
		byLocation.put(entryKey.location(), holder);
		byValue.put(value, holder);
		return holder;
	}

	@Override
	@Nullable
	public ResourceLocation getKey(T value) {
		Holder.Reference<T> holder = byValue.get(value);
		return holder == null ? null : holder.key().location();
	}

	@Override
	@Nullable
	public T get(@Nullable ResourceLocation id) {
		Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
		return holder == null ? null : holder.value();
	}

	@Override
	@Nullable
	public T get(@Nullable ResourceKey<T> entryKey) {
		return entryKey == null ? null : get(entryKey.location());
	}

	@Override
	public boolean containsKey(ResourceLocation id) {
		return byLocation.containsKey(id);
	}

	@Override
	public boolean containsKey(ResourceKey<T> entryKey) {
		return byLocation.containsKey(entryKey.location());
	}

	@Override
	public Set<ResourceLocation> keySet() {
		return Collections.unmodifiableSet(byLocation.keySet());
	}

	@Override
	public int size() {
		return byId.size();
	}

	@Override
	public Stream<T> stream() {
		return byId.stream().map(Holder.Reference::value);
	}

	@Override
	public Iterator<T> iterator() {
		return stream().iterator();
	}

	@Override
	public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
		return Optional.ofNullable(byLocation.get(entryKey.location()));
	}

	@Override
	public Holder<T> wrapAsHolder(T value) {
		Holder.Reference<T> holder = byValue.get(value);
		return holder != null ? holder : Holder.direct(value);
	}

	@Override
	public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
		// Merges the new lists into those bound before, so a tag absent from newTags keeps its old
		// members on each reference; the game binds each reference only to the tags in the new
		// map.
		tags.putAll(newTags);
		Map<Holder.Reference<T>, Set<TagKey<T>>> byHolder = new HashMap<>();
		for (Map.Entry<TagKey<T>, List<Holder<T>>> e : tags.entrySet()) {
			for (Holder<T> h : e.getValue()) {
				Holder.Reference<T> ref = byValue.get(h.value());
				if (ref != null) byHolder.computeIfAbsent(ref, r -> new HashSet<>()).add(e.getKey());
			}
		}
		for (Holder.Reference<T> ref : byId) ref.bindTags(byHolder.getOrDefault(ref, Set.of()));
	}

	@Override
	public String toString() {
		return "Registry[" + key.location() + " (" + byId.size() + ")]";
	}
}
