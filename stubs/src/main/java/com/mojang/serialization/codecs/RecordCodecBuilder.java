// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** A part of a record codec: the fields it reads, and how it writes them from the record O. */
@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
	public interface Mu<O> {
	}

	private final MapCodec<F> reader;
	private final Writer<O> writer;

	private interface Writer<O> {
		<T> DataResult<Void> write(O value, DynamicOps<T> ops, Map<String, T> out);
	}

	private RecordCodecBuilder(MapCodec<F> reader, Writer<O> writer) {
		this.reader = reader;
		this.writer = writer;
	}

	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
		return new RecordCodecBuilder<>(codec, new Writer<>() {
			public <T> DataResult<Void> write(O value, DynamicOps<T> ops, Map<String, T> out) {
				return codec.encode(getter.apply(value), ops, out);
			}
		});
	}

	public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> app) {
		return (RecordCodecBuilder<O, F>) app;
	}

	/** Reads every part, then builds the result from their values in order. */
	public static <F, R> App<F, R> combine(List<? extends App<F, ?>> apps, Function<Object[], R> build) {
		List<RecordCodecBuilder<Object, Object>> parts = new ArrayList<>();
		for (App<F, ?> app : apps) parts.add((RecordCodecBuilder<Object, Object>) app);
		MapCodec<R> reader = new MapCodec<>() {
			@Override
			public <T> DataResult<R> decode(DynamicOps<T> ops, Map<String, T> input) {
				Object[] values = new Object[parts.size()];
				for (int k = 0; k < values.length; k++) {
					DataResult<Object> r = parts.get(k).reader.decode(ops, input);
					// The first failing field ends decoding with its message alone; the library
					// reads every field and joins their errors.
					if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
					values[k] = r.getOrThrow();
				}
				return DataResult.success(build.apply(values));
			}

			@Override
			public <T> DataResult<Void> encode(R value, DynamicOps<T> ops, Map<String, T> out) {
				throw new UnsupportedOperationException("written through the record's getters");
			}
		};
		return (App<F, R>) new RecordCodecBuilder<Object, R>(reader, new Writer<>() {
			public <T> DataResult<Void> write(Object value, DynamicOps<T> ops, Map<String, T> out) {
				for (RecordCodecBuilder<Object, Object> part : parts) {
					DataResult<Void> r = part.writer.write(value, ops, out);
					// Writing stops at the first failing field; the library writes the rest and
					// gathers the errors.
					if (r.isError()) return r;
				}
				return DataResult.success(null);
			}
		});
	}

	public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
		RecordCodecBuilder<O, O> built = unbox(builder.apply(new Instance<>()));
		return new MapCodec<>() {
			@Override
			public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
				return built.reader.decode(ops, input);
			}

			@Override
			public <T> DataResult<Void> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
				return built.writer.write(value, ops, out);
			}
		};
	}

	public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
		return mapCodec(builder).codec();
	}

	public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
		public interface Mu<O> {
		}

		/**
		 * Only one, two, five and six fields can be grouped here; the library's Instance groups
		 * from one to sixteen.
		 */
		public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
			return new Products.P1<>(t1);
		}

		public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
				App<RecordCodecBuilder.Mu<O>, T2> t2) {
			return new Products.P2<>(t1, t2);
		}

		public <T1, T2, T3, T4, T5> Products.P5<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5> group(
				App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3,
				App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5) {
			return new Products.P5<>(t1, t2, t3, t4, t5);
		}

		public <T1, T2, T3, T4, T5, T6> Products.P6<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6> group(
				App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3,
				App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6) {
			return new Products.P6<>(t1, t2, t3, t4, t5, t6);
		}
	}
}
