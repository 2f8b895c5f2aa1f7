// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** A value with a stable lower-case name (block state values, enums in data). */
public interface StringRepresentable {
	String getSerializedName();

	/** A codec of the enum's constants by serialized name. */
	static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
		return new EnumCodec<>(values.get());
	}

	final class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
		private final Map<String, E> byName = new HashMap<>();

		EnumCodec(E[] values) {
			for (E e : values) byName.put(e.getSerializedName(), e);
		}

		@Override
		public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
			return ops.getStringValue(input).flatMap(name -> {
				E e = byName.get(name);
				return e != null ? DataResult.success(e) : DataResult.error(() -> "Unknown element name: " + name);
			});
		}

		/**
		 * Names only here; the host writes ordinals for compressed ops.
		 */
		@Override
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E value) {
			return DataResult.success(ops.createString(value.getSerializedName()));
		}
	}
}
