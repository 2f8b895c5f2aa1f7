// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * An entity's synced values. Setting a changed value marks it dirty; the tracker sends packDirty() (or, to a
 * new watcher, getNonDefaultValues()) and the other side applies them with assignValues().
 */
public class SynchedEntityData {
	private static final int MAX_ID_VALUE = 254;
	private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();

	private final SyncedDataHolder entity;
	private final DataItem<?>[] itemsById;
	private boolean isDirty;

	SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] itemsById) {
		this.entity = entity;
		this.itemsById = itemsById;
	}

	/** The next id after those of the class's nearest superclass that defined any. */
	public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> type, EntityDataSerializer<T> serializer) {
		int id;
		if (ID_POOL.containsKey(type)) {
			id = ID_POOL.get(type) + 1;
		} else {
			id = 0;
			for (Class<?> c = type.getSuperclass(); c != null; c = c.getSuperclass()) {
				if (ID_POOL.containsKey(c)) {
					id = ID_POOL.get(c) + 1;
					break;
				}
			}
		}
		if (id > MAX_ID_VALUE) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
		ID_POOL.put(type, id);
		return serializer.createAccessor(id);
	}

	@SuppressWarnings("unchecked")
	private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
		return (DataItem<T>) itemsById[accessor.id()];
	}

	public <T> T get(EntityDataAccessor<T> accessor) {
		return getItem(accessor).getValue();
	}

	public <T> void set(EntityDataAccessor<T> accessor, T value) {
		set(accessor, value, false);
	}

	public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
		DataItem<T> item = getItem(accessor);
		if (force || !Objects.equals(value, item.getValue())) {
			item.setValue(value);
			entity.onSyncedDataUpdated(accessor);
			item.setDirty(true);
			isDirty = true;
		}
	}

	public boolean isDirty() {
		return isDirty;
	}

	/** The changed values since the last call (copies), clearing the dirty marks; null when nothing changed. */
	@Nullable
	public List<DataValue<?>> packDirty() {
		if (!isDirty) return null;
		List<DataValue<?>> values = new ArrayList<>();
		for (DataItem<?> item : itemsById) {
			if (item.isDirty()) {
				item.setDirty(false);
				values.add(item.value());
			}
		}
		isDirty = false;
		return values;
	}

	/** Every value that differs from its defined default (what a client that starts watching needs); null if none. */
	@Nullable
	public List<DataValue<?>> getNonDefaultValues() {
		List<DataValue<?>> values = null;
		for (DataItem<?> item : itemsById) {
			if (!item.isSetToDefault()) {
				if (values == null) values = new ArrayList<>();
				values.add(item.value());
			}
		}
		return values;
	}

	/** Applies values received from the other side, telling the entity of each and then of the whole list. */
	public void assignValues(List<DataValue<?>> values) {
		for (DataValue<?> value : values) {
			DataItem<?> item = itemsById[value.id()];
			assignValue(item, value);
			entity.onSyncedDataUpdated(item.getAccessor());
		}
		entity.onSyncedDataUpdated(values);
	}

	@SuppressWarnings("unchecked")
	private <T> void assignValue(DataItem<T> item, DataValue<?> value) {
		if (!Objects.equals(value.serializer(), item.accessor.serializer())) {
			throw new IllegalStateException("Invalid entity data item type for field " + item.accessor.id() + " on entity " + entity
					+ ": old=" + item.getValue() + ", new=" + value.value());
		}
		item.setValue(item.accessor.serializer().copy((T) value.value()));
	}

	public static class DataItem<T> {
		final EntityDataAccessor<T> accessor;
		T value;
		private final T initialValue;
		private boolean dirty;

		public DataItem(EntityDataAccessor<T> accessor, T value) {
			this.accessor = accessor;
			this.initialValue = value;
			this.value = value;
		}

		public EntityDataAccessor<T> getAccessor() { return accessor; }

		public void setValue(T value) { this.value = value; }

		public T getValue() { return value; }

		public boolean isDirty() { return dirty; }

		public void setDirty(boolean dirty) { this.dirty = dirty; }

		public boolean isSetToDefault() { return initialValue.equals(value); }

		public DataValue<T> value() { return DataValue.create(accessor, value); }
	}

	/** One value on the wire: the accessor id, the serializer and a copy of the value. */
	public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
		/**
		 * Unlike the game's DataValue, which can also write itself to a buffer and read itself
		 * back, this stub only builds values in memory.
		 */
		public static <T> DataValue<T> create(EntityDataAccessor<T> accessor, T value) {
			EntityDataSerializer<T> serializer = accessor.serializer();
			return new DataValue<>(accessor.id(), serializer, serializer.copy(value));
		}
	}

	public static class Builder {
		private final SyncedDataHolder entity;
		private final DataItem<?>[] itemsById;

		public Builder(SyncedDataHolder entity) {
			this.entity = entity;
			int count = 0;
			synchronized (SynchedEntityData.class) {
				for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
					Integer last = ID_POOL.get(c);
					if (last != null) {
						count = last + 1;
						break;
					}
				}
			}
			this.itemsById = new DataItem<?>[count];
		}

		public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
			int id = accessor.id();
			if (id >= itemsById.length) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + itemsById.length + ")");
			if (itemsById[id] != null) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
			if (EntityDataSerializers.getSerializedId(accessor.serializer()) < 0) {
				throw new IllegalArgumentException("Unregistered serializer " + accessor.serializer() + " for " + id + "!");
			}
			itemsById[id] = new DataItem<>(accessor, value);
			return this;
		}

		public SynchedEntityData build() {
			for (int k = 0; k < itemsById.length; k++) {
				if (itemsById[k] == null) throw new IllegalStateException("Entity " + entity.getClass() + " has not defined synched data value " + k);
			}
			return new SynchedEntityData(entity, itemsById);
		}
	}
}
