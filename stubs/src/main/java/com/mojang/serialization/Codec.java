// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/** Reads A from and writes A to any {@link DynamicOps} format. */
public interface Codec<A> {
	<T> DataResult<A> parse(DynamicOps<T> ops, T input);

	<T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

	/** A codec from two functions. */
	static <A> Codec<A> simple(Parser<A> parser, Writer<A> writer) {
		return new Codec<>() {
			@Override
			public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
				return parser.parse(ops, input);
			}

			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
				return writer.write(ops, value);
			}
		};
	}

	interface Parser<A> {
		<T> DataResult<A> parse(DynamicOps<T> ops, T input);
	}

	interface Writer<A> {
		<T> DataResult<T> write(DynamicOps<T> ops, A value);
	}

	Codec<Integer> INT = simple(new Parser<>() {
		public <T> DataResult<Integer> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); }
	}, new Writer<>() {
		public <T> DataResult<T> write(DynamicOps<T> ops, Integer v) { return DataResult.success(ops.createInt(v)); }
	});
	Codec<Float> FLOAT = simple(new Parser<>() {
		public <T> DataResult<Float> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::floatValue); }
	}, new Writer<>() {
		public <T> DataResult<T> write(DynamicOps<T> ops, Float v) { return DataResult.success(ops.createFloat(v)); }
	});
	Codec<String> STRING = simple(new Parser<>() {
		public <T> DataResult<String> parse(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
	}, new Writer<>() {
		public <T> DataResult<T> write(DynamicOps<T> ops, String v) { return DataResult.success(ops.createString(v)); }
	});

	static <E> Codec<List<E>> list(Codec<E> element) {
		return simple(new Parser<>() {
			public <T> DataResult<List<E>> parse(DynamicOps<T> ops, T in) {
				return ops.getList(in).flatMap(items -> {
					List<E> out = new ArrayList<>();
					for (T item : items) {
						DataResult<E> e = element.parse(ops, item);
						// The first element that fails ends the read with an error that carries no
						// partial list. DataFixerUpper's list codec reads on and keeps the
						// elements that parsed as a partial result.
						if (e.isError()) return DataResult.error(() -> "List element: " + e.errorMessage().get());
						out.add(e.getOrThrow());
					}
					return DataResult.success(Collections.unmodifiableList(out));
				});
			}
		}, new Writer<>() {
			public <T> DataResult<T> write(DynamicOps<T> ops, List<E> value) {
				List<T> out = new ArrayList<>();
				for (E e : value) {
					DataResult<T> r = element.encodeStart(ops, e);
					if (r.isError()) return r;
					out.add(r.getOrThrow());
				}
				return DataResult.success(ops.createList(out.stream()));
			}
		});
	}

	static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
		return simple(new Parser<>() {
			public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T in) {
				return ops.getMapValues(in).flatMap(entries -> {
					Map<K, V> out = new LinkedHashMap<>();
					for (Pair<T, T> p : (Iterable<Pair<T, T>>) entries::iterator) {
						DataResult<K> k = keyCodec.parse(ops, p.getFirst());
						DataResult<V> v = valueCodec.parse(ops, p.getSecond());
						// An entry whose key or value fails ends the read with no partial map.
						// DataFixerUpper's map codec goes through every entry and keeps the good
						// ones as a partial result.
						if (k.isError()) return DataResult.error(() -> "Map key: " + k.errorMessage().get());
						if (v.isError()) return DataResult.error(() -> "Map value of " + k.getOrThrow() + ": " + v.errorMessage().get());
						out.put(k.getOrThrow(), v.getOrThrow());
					}
					return DataResult.success(Collections.unmodifiableMap(out));
				});
			}
		}, new Writer<>() {
			public <T> DataResult<T> write(DynamicOps<T> ops, Map<K, V> value) {
				List<Pair<T, T>> out = new ArrayList<>();
				for (Map.Entry<K, V> e : value.entrySet()) {
					DataResult<T> k = keyCodec.encodeStart(ops, e.getKey());
					DataResult<T> v = valueCodec.encodeStart(ops, e.getValue());
					if (k.isError()) return k;
					if (v.isError()) return v;
					out.add(Pair.of(k.getOrThrow(), v.getOrThrow()));
				}
				return DataResult.success(ops.createMap(out.stream()));
			}
		});
	}

	default Codec<List<A>> listOf() {
		return list(this);
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
	}

	default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
		return flatXmap(to, s -> DataResult.success(from.apply(s)));
	}

	default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
			Function<? super S, ? extends DataResult<? extends A>> from) {
		Codec<A> self = this;
		return simple(new Parser<>() {
			@SuppressWarnings("unchecked")
			public <T> DataResult<S> parse(DynamicOps<T> ops, T in) {
				return self.parse(ops, in).flatMap(a -> (DataResult<S>) to.apply(a));
			}
		}, new Writer<>() {
			public <T> DataResult<T> write(DynamicOps<T> ops, S value) {
				return from.apply(value).flatMap(a -> self.encodeStart(ops, a));
			}
		});
	}

	default MapCodec<A> fieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				T value = input.get(name);
				if (value == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
				return self.parse(ops, value).mapError(e -> name + ": " + e);
			}

			@Override
			public <T> DataResult<Void> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
				return self.encodeStart(ops, value).map(t -> {
					out.put(name, t);
					return null;
				});
			}
		};
	}

	/** Missing key: empty. A present but malformed value is an error. */
	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
				T value = input.get(name);
				if (value == null) return DataResult.success(Optional.empty());
				return self.parse(ops, value).map(Optional::of).mapError(e -> name + ": " + e);
			}

			@Override
			public <T> DataResult<Void> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> out) {
				if (value.isEmpty()) return DataResult.success(null);
				return self.fieldOf(name).encode(value.get(), ops, out);
			}
		};
	}

	/** Missing key: the default, which is also left out when written. */
	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
				a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
	}

	/** A map holding {@code typeKey} (read by this codec) and the fields of the codec that type names. */
	default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
			Function<? super A, ? extends MapCodec<? extends E>> codec) {
		Codec<A> self = this;
		return new MapCodec<E>() {
			@Override
			public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
				return self.fieldOf(typeKey).decode(ops, input).flatMap(k -> {
					MapCodec<? extends E> c = codec.apply(k);
					if (c == null) return DataResult.error(() -> "No codec for type " + k);
					return c.decode(ops, input).map(e -> (E) e);
				});
			}

			@Override
			@SuppressWarnings("unchecked")
			public <T> DataResult<Void> encode(E value, DynamicOps<T> ops, Map<String, T> out) {
				A k = type.apply(value);
				MapCodec<E> c = (MapCodec<E>) codec.apply(k);
				DataResult<Void> r = c.encode(value, ops, out);
				return r.isError() ? r : self.fieldOf(typeKey).encode(k, ops, out);
			}
		}.codec();
	}

	default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
		return dispatch("type", type, codec);
	}
}
