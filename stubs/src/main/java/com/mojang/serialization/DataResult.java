// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value or an error message. */
public final class DataResult<R> {
	private final R value;
	private final String error;

	private DataResult(R value, String error) {
		this.value = value;
		this.error = error;
	}

	public static <R> DataResult<R> success(R value) {
		return new DataResult<>(value, null);
	}

	public static <R> DataResult<R> error(Supplier<String> message) {
		// Reads the message at once, and a null one yields a success; the library keeps the
		// supplier and stays an error.
		return new DataResult<>(null, message.get());
	}

	public boolean isError() { return error != null; }

	public Optional<String> errorMessage() {
		return Optional.ofNullable(error);
	}

	public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
		return error == null ? success(f.apply(value)) : new DataResult<>(null, error);
	}

	public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) {
		return error == null ? f.apply(value) : new DataResult<>(null, error);
	}

	public DataResult<R> mapError(Function<String, String> f) {
		return error == null ? this : new DataResult<>(null, f.apply(error));
	}

	public R getOrThrow() {
		if (error != null) throw new IllegalStateException(error);
		return value;
	}

	@Override
	public String toString() {
		return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + error + "]";
	}
}
