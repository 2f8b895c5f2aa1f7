// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
	private static final Map<String, DataComponentType<?>> BY_ID = new LinkedHashMap<>();

	public static final DataComponentType<CustomData> CUSTOM_DATA = register("minecraft:custom_data",
			CustomData::copyTag, tag -> tag instanceof CompoundTag c ? CustomData.of(c) : CustomData.EMPTY);
	public static final DataComponentType<Integer> DAMAGE = register("minecraft:damage",
			IntTag::valueOf, tag -> tag instanceof IntTag i ? i.getAsInt() : 0);

	private DataComponents() {}

	private static <T> DataComponentType<T> register(String id, Function<T, Tag> save, Function<Tag, T> load) {
		DataComponentType<T> type = new DataComponentType<>(id, save, load);
		BY_ID.put(id, type);
		return type;
	}

	/** The saved component type with this id, or null. */
	public static DataComponentType<?> byId(String id) {
		return BY_ID.get(id);
	}
}
