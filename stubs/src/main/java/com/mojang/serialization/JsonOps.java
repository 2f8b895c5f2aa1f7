// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** Gson's JSON tree as a codec format. */
public final class JsonOps implements DynamicOps<JsonElement> {
	public static final JsonOps INSTANCE = new JsonOps();

	private JsonOps() {}

	@Override
	public JsonElement empty() { return JsonNull.INSTANCE; }

	@Override
	public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }

	@Override
	public JsonElement createString(String value) { return new JsonPrimitive(value); }

	@Override
	public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

	@Override
	public JsonElement createList(Stream<JsonElement> values) {
		JsonArray array = new JsonArray();
		values.forEach(array::add);
		return array;
	}

	@Override
	public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> entries) {
		JsonObject object = new JsonObject();
		entries.forEach(p -> object.add(p.getFirst().getAsString(), p.getSecond()));
		return object;
	}

	@Override
	public DataResult<Number> getNumberValue(JsonElement input) {
		if (input instanceof JsonPrimitive p) {
			if (p.isNumber()) return DataResult.success(p.getAsNumber());
			if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
		}
		return DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<String> getStringValue(JsonElement input) {
		// Numbers are read as strings here too; the library's INSTANCE accepts only string
		// primitives and leaves numbers to its compressed ops.
		if (input instanceof JsonPrimitive p && (p.isString() || p.isNumber())) return DataResult.success(p.getAsString());
		return DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
		if (input instanceof JsonArray array) return DataResult.success(StreamSupport.stream(array.spliterator(), false));
		return DataResult.error(() -> "Not a json array: " + input);
	}

	@Override
	public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
		if (input instanceof JsonObject object) {
			return DataResult.success(object.entrySet().stream()
					.map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue())));
		}
		return DataResult.error(() -> "Not a json object: " + input);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <U> U convertTo(DynamicOps<U> out, JsonElement input) {
		if (out == this) return (U) input;
		if (input instanceof JsonObject object) {
			return out.createMap(object.entrySet().stream()
					.map(e -> Pair.of(out.createString(e.getKey()), convertTo(out, e.getValue()))));
		}
		if (input instanceof JsonArray array) {
			return out.createList(StreamSupport.stream(array.spliterator(), false).map(e -> convertTo(out, e)));
		}
		if (input instanceof JsonPrimitive p) {
			if (p.isString()) return out.createString(p.getAsString());
			if (p.isBoolean()) return out.createBoolean(p.getAsBoolean());
			Number n = p.getAsNumber();
			// JSON numbers carry no type: whole numbers become ints or longs, others doubles.
			double d = n.doubleValue();
			// Only int, long and double come out here, and any number written with a point stays a
			// double; the library also makes bytes, shorts and floats, and turns 1.0 into a whole
			// number.
			if (d == Math.rint(d) && !p.getAsString().contains(".")) {
				long l = n.longValue();
				return l == (int) l ? out.createInt((int) l) : out.createLong(l);
			}
			return out.createDouble(d);
		}
		return out.empty();
	}

	@Override
	public String toString() {
		return "JSON";
	}
}
