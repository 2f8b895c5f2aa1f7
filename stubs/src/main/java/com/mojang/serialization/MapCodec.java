// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** Reads and writes some fields of a map (keys are strings). */
public abstract class MapCodec<A> {
	/**
	 * DataFixerUpper's MapCodec reads a MapLike and writes through a RecordBuilder; here both are
	 * plain string-keyed maps.
	 */
	public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

	/** Puts the fields of value into out. */
	public abstract <T> DataResult<Void> encode(A value, DynamicOps<T> ops, Map<String, T> out);

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return RecordCodecBuilder.of(getter, this);
	}

	public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		MapCodec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
				return self.decode(ops, input).map(to);
			}

			@Override
			public <T> DataResult<Void> encode(S value, DynamicOps<T> ops, Map<String, T> out) {
				return self.encode(from.apply(value), ops, out);
			}
		};
	}

	/** The codec of a whole map holding these fields. */
	public Codec<A> codec() {
		MapCodec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
				return ops.getMap(input).flatMap(map -> self.decode(ops, map));
			}

			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
				Map<String, T> out = new LinkedHashMap<>();
				DataResult<Void> r = self.encode(value, ops, out);
				if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
				return DataResult.success(ops.createMap(out.entrySet().stream()
						.map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()))));
			}
		};
	}

	@Override
	public String toString() {
		return "MapCodec";
	}
}
