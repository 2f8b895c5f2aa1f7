// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client;

import java.util.Objects;

/** One option value of the options screen. */
public final class OptionInstance<T> {
	private final String caption;
	/**
	 * Unlike Minecraft's, never settable.
	 */
	private T value;

	public OptionInstance(String caption, T initial) {
		this.caption = caption;
		this.value = Objects.requireNonNull(initial);
	}

	public T get() {
		return value;
	}

	@Override
	public String toString() {
		return caption + "=" + value;
	}
}
