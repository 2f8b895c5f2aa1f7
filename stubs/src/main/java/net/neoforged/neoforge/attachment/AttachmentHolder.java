// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.DataResult;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The attachments of one holder; Entity extends this. Entities save {@link #serializeAttachments} under
 * {@link #ATTACHMENTS_NBT_KEY} and read it back with {@link #deserializeAttachments}.
 */
public abstract class AttachmentHolder implements IAttachmentHolder {
	public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";
	private static final Logger LOGGER = LoggerFactory.getLogger("Attachments");

	private Map<AttachmentType<?>, Object> attachments;

	private Map<AttachmentType<?>, Object> attachments() {
		if (attachments == null) attachments = new LinkedHashMap<>();
		return attachments;
	}

	/** What the type's default supplier receives. */
	IAttachmentHolder exposedHolder() {
		return this;
	}

	@Override
	public boolean hasAttachments() {
		return attachments != null && !attachments.isEmpty();
	}

	@Override
	public boolean hasData(AttachmentType<?> type) {
		return attachments != null && attachments.containsKey(type);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getData(AttachmentType<T> type) {
		T value = (T) attachments().get(type);
		if (value == null) {
			value = type.defaultValueSupplier.apply(exposedHolder());
			Objects.requireNonNull(value, "Default value of an attachment may not be null");
			attachments().put(type, value);
		}
		return value;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T setData(AttachmentType<T> type, T data) {
		Objects.requireNonNull(data);
		return (T) attachments().put(type, data);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T removeData(AttachmentType<T> type) {
		return attachments == null ? null : (T) attachments.remove(type);
	}

	/** The serializable attachments by registry name, or null when there are none. */
	public CompoundTag serializeAttachments() {
		if (attachments == null) return null;
		CompoundTag tag = null;
		for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
			Tag saved = save(entry.getKey(), entry.getValue());
			if (saved == null) continue;
			if (tag == null) tag = new CompoundTag();
			tag.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(entry.getKey()).toString(), saved);
		}
		return tag;
	}

	public void deserializeAttachments(CompoundTag tag) {
		for (String key : tag.getAllKeys()) {
			AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
			if (type == null || type.codec == null) {
				LOGGER.error("Unknown or unserializable attachment type {}, skipped", key);
				continue;
			}
			Object value = load(type, tag.get(key));
			if (value != null) attachments().put(type, value);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> Tag save(AttachmentType<T> type, Object value) {
		if (type.codec == null) return null;
		DataResult<Tag> result = type.codec.encodeStart(NbtOps.INSTANCE, (T) value);
		if (result.isError()) {
			LOGGER.error("Could not save attachment {}: {}", type, result.errorMessage().get());
			return null;
		}
		return result.getOrThrow();
	}

	static <T> T load(AttachmentType<T> type, Tag tag) {
		DataResult<T> result = type.codec.parse(NbtOps.INSTANCE, tag);
		if (result.isError()) {
			LOGGER.error("Could not load attachment {}: {}", type, result.errorMessage().get());
			return null;
		}
		return result.getOrThrow();
	}

	/** Copies (by saving and loading) the serializable attachments; across a death only the copyOnDeath ones. */
	public static void copyAttachments(AttachmentHolder from, AttachmentHolder to, boolean isDeath) {
		if (from.attachments == null) return;
		for (Map.Entry<AttachmentType<?>, Object> entry : from.attachments.entrySet()) {
			AttachmentType<?> type = entry.getKey();
			if (type.codec == null || (isDeath && !type.copyOnDeath)) continue;
			Tag saved = save(type, entry.getValue());
			Object copy = saved == null ? null : load(type, saved);
			if (copy != null) to.attachments().put(type, copy);
		}
	}
}
