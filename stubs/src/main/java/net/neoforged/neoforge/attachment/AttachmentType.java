// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A kind of data that entities (and other holders) carry: created with its default on first access, saved with
 * the holder when it has a codec, and carried over to the respawned player when copyOnDeath.
 */
public final class AttachmentType<T> {
	final Function<IAttachmentHolder, T> defaultValueSupplier;
	final Codec<T> codec;
	final boolean copyOnDeath;

	private AttachmentType(Builder<T> builder) {
		this.defaultValueSupplier = builder.defaultValueSupplier;
		this.codec = builder.codec;
		this.copyOnDeath = builder.copyOnDeath;
	}

	public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
		return new Builder<>(holder -> defaultValueSupplier.get());
	}

	public static class Builder<T> {
		private final Function<IAttachmentHolder, T> defaultValueSupplier;
		private Codec<T> codec;
		private boolean copyOnDeath;

		private Builder(Function<IAttachmentHolder, T> defaultValueSupplier) {
			this.defaultValueSupplier = defaultValueSupplier;
		}

		public Builder<T> serialize(Codec<T> codec) {
			if (this.codec != null) throw new IllegalStateException("Serializer already set");
			this.codec = codec;
			return this;
		}

		/** Needs a serializer: the copy is made by saving and loading the value. */
		public Builder<T> copyOnDeath() {
			if (codec == null) throw new IllegalStateException("copyOnDeath requires a serializer");
			this.copyOnDeath = true;
			return this;
		}

		public AttachmentType<T> build() {
			return new AttachmentType<>(this);
		}
	}
}
