// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** A data format (JSON tree, NBT) the codecs read and write. Map keys are strings. */
public interface DynamicOps<T> {
	T empty();

	T createNumeric(Number value);

	T createString(String value);

	T createBoolean(boolean value);

	T createList(Stream<T> values);

	/** Keys are string values of this format. */
	T createMap(Stream<Pair<T, T>> entries);

	DataResult<Number> getNumberValue(T input);

	DataResult<String> getStringValue(T input);

	DataResult<Stream<T>> getStream(T input);

	DataResult<Stream<Pair<T, T>>> getMapValues(T input);

	/** Copies a value of this format into another format. */
	<U> U convertTo(DynamicOps<U> out, T input);

	default T createInt(int value) { return createNumeric(value); }

	default T createLong(long value) { return createNumeric(value); }

	default T createFloat(float value) { return createNumeric(value); }

	default T createDouble(double value) { return createNumeric(value); }

	/**
	 * DataFixerUpper's getMap returns a MapLike keyed by T; this string map fails whole on any
	 * non-string key.
	 */
	default DataResult<Map<String, T>> getMap(T input) {
		return getMapValues(input).flatMap(stream -> {
			Map<String, T> map = new java.util.LinkedHashMap<>();
			for (Pair<T, T> p : (Iterable<Pair<T, T>>) stream::iterator) {
				DataResult<String> key = getStringValue(p.getFirst());
				if (key.isError()) return DataResult.error(() -> "Map key is not a string: " + p.getFirst());
				map.put(key.getOrThrow(), p.getSecond());
			}
			return DataResult.success(map);
		});
	}

	default DataResult<List<T>> getList(T input) {
		return getStream(input).map(Stream::toList);
	}
}
