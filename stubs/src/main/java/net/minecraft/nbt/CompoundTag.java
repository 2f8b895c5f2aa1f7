// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.UUIDUtil;

/** Named tags; the getters give 0, "" or an empty tag when the key is missing or of another type. */
public class CompoundTag implements Tag {
	/** Any format converted to and from NBT (NbtOps keeps the tag itself). */
	public static final Codec<CompoundTag> CODEC = Codec.simple(new Codec.Parser<>() {
		@Override
		public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
			Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
			return tag instanceof CompoundTag c ? DataResult.success(c) : DataResult.error(() -> "Not a compound tag: " + tag);
		}
	}, new Codec.Writer<>() {
		@Override
		public <T> DataResult<T> write(DynamicOps<T> ops, CompoundTag value) {
			return DataResult.success(NbtOps.INSTANCE.convertTo(ops, value));
		}
	});

	private final Map<String, Tag> tags;

	public CompoundTag() {
		// Backed by a LinkedHashMap, so getAllKeys, write and toString follow insertion order;
		// vanilla uses a HashMap, whose key order is unspecified.
		this(new LinkedHashMap<>());
	}

	protected CompoundTag(Map<String, Tag> tags) {
		this.tags = tags;
	}

	@Override
	public byte getId() { return TAG_COMPOUND; }

	public Set<String> getAllKeys() { return tags.keySet(); }

	public boolean isEmpty() { return tags.isEmpty(); }

	@Nullable
	public Tag put(String key, Tag value) {
		if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
		return tags.put(key, value);
	}

	public void putByte(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }

	public void putShort(String key, short value) { tags.put(key, ShortTag.valueOf(value)); }

	public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }

	public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }

	public void putFloat(String key, float value) { tags.put(key, FloatTag.valueOf(value)); }

	public void putDouble(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }

	public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }

	public void putBoolean(String key, boolean value) { tags.put(key, ByteTag.valueOf(value)); }

	public void putUUID(String key, UUID value) { tags.put(key, new IntArrayTag(UUIDUtil.uuidToIntArray(value))); }

	@Nullable
	public Tag get(String key) { return tags.get(key); }

	public byte getTagType(String key) {
		Tag tag = tags.get(key);
		return tag == null ? TAG_END : tag.getId();
	}

	public boolean contains(String key) { return tags.containsKey(key); }

	/** TAG_ANY_NUMERIC (99) matches every number type. */
	public boolean contains(String key, int type) {
		int actual = getTagType(key);
		if (actual == type) return true;
		return type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
	}

	@Nullable
	private NumericTag number(String key) {
		return tags.get(key) instanceof NumericTag n ? n : null;
	}

	public byte getByte(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsByte(); }

	public short getShort(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsShort(); }

	public int getInt(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsInt(); }

	public long getLong(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsLong(); }

	public float getFloat(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsFloat(); }

	public double getDouble(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsDouble(); }

	public boolean getBoolean(String key) { return getByte(key) != 0; }

	public String getString(String key) {
		return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
	}

	public CompoundTag getCompound(String key) {
		return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
	}

	/** The list under key if its elements are of the given type (or it is empty), else a new empty list. */
	public ListTag getList(String key, int elementType) {
		if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) return list;
		return new ListTag();
	}

	public boolean hasUUID(String key) {
		return tags.get(key) instanceof IntArrayTag a && a.size() == 4;
	}

	public UUID getUUID(String key) {
		// Throws IllegalArgumentException when the key does not hold a four-int array; vanilla
		// casts without this check.
		if (!hasUUID(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of length 4, but found " + tags.get(key));
		return UUIDUtil.uuidFromIntArray(((IntArrayTag) tags.get(key)).getAsIntArray());
	}

	public void remove(String key) { tags.remove(key); }

	@Override
	public CompoundTag copy() {
		Map<String, Tag> copy = new LinkedHashMap<>();
		tags.forEach((k, v) -> copy.put(k, v.copy()));
		return new CompoundTag(copy);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		for (Map.Entry<String, Tag> e : tags.entrySet()) {
			out.writeByte(e.getValue().getId());
			out.writeUTF(e.getKey());
			e.getValue().write(out);
		}
		out.writeByte(TAG_END);
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof CompoundTag c && tags.equals(c.tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Tag> e : tags.entrySet()) {
			if (sb.length() > 1) sb.append(',');
			String key = e.getKey();
			sb.append(key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.quote(key)).append(':').append(e.getValue());
		}
		return sb.append('}').toString();
	}
}
