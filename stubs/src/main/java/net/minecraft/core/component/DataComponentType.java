// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

/** A kind of data an item stack can carry; saved under its id in the stack's "components". */
public final class DataComponentType<T> {
	private final String id;
	private final Function<T, Tag> save;
	private final Function<Tag, T> load;

	DataComponentType(String id, Function<T, Tag> save, Function<Tag, T> load) {
		this.id = id;
		this.save = save;
		this.load = load;
	}

	public String id() {
		return id;
	}

	public Tag save(T value) {
		return save.apply(value);
	}

	public T load(Tag tag) {
		return load.apply(tag);
	}

	@Override
	public String toString() {
		return id;
	}
}
