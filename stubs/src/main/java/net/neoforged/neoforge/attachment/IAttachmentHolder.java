// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

/** Something that carries attachments (entities, through {@link AttachmentHolder}). */
public interface IAttachmentHolder {
	boolean hasAttachments();

	boolean hasData(AttachmentType<?> type);

	/** The value, created from the type's default (and kept) when there is none yet. */
	<T> T getData(AttachmentType<T> type);

	default <T> T getData(Supplier<AttachmentType<T>> type) {
		return getData(type.get());
	}

	/** Returns the previous value or null. */
	<T> T setData(AttachmentType<T> type, T data);

	<T> T removeData(AttachmentType<T> type);
}
