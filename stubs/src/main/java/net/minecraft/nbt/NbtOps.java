// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.stream.Stream;

/** NBT as a codec format. */
public final class NbtOps implements DynamicOps<Tag> {
	public static final NbtOps INSTANCE = new NbtOps();

	private NbtOps() {}

	@Override
	public Tag empty() { return EndTag.INSTANCE; }

	@Override
	public Tag createNumeric(Number n) {
		if (n instanceof Integer i) return IntTag.valueOf(i);
		if (n instanceof Long l) return LongTag.valueOf(l);
		if (n instanceof Float f) return FloatTag.valueOf(f);
		if (n instanceof Byte b) return ByteTag.valueOf(b);
		if (n instanceof Short s) return ShortTag.valueOf(s);
		return DoubleTag.valueOf(n.doubleValue());
	}

	@Override
	public Tag createString(String value) { return StringTag.valueOf(value); }

	@Override
	public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }

	@Override
	public Tag createList(Stream<Tag> values) {
		// Vanilla turns streams of only bytes, ints or longs into array tags, and wraps mixed
		// element types in compounds. Here every stream becomes a ListTag, and a stream with mixed
		// element types throws from ListTag.add.
		ListTag list = new ListTag();
		values.forEach(list::add);
		return list;
	}

	@Override
	public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
		CompoundTag tag = new CompoundTag();
		entries.forEach(p -> tag.put(p.getFirst().getAsString(), p.getSecond()));
		return tag;
	}

	@Override
	public DataResult<Number> getNumberValue(Tag input) {
		return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<String> getStringValue(Tag input) {
		return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<Stream<Tag>> getStream(Tag input) {
		if (input instanceof ListTag list) return DataResult.success(list.stream());
		if (input instanceof IntArrayTag array) return DataResult.success(java.util.Arrays.stream(array.getAsIntArray()).mapToObj(IntTag::valueOf));
		return DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
		if (input instanceof CompoundTag c) {
			return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of(createString(k), c.get(k))));
		}
		return DataResult.error(() -> "Not a compound: " + input);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <U> U convertTo(DynamicOps<U> out, Tag input) {
		if (out == this) return (U) input;
		if (input instanceof CompoundTag c) {
			return out.createMap(c.getAllKeys().stream().map(k -> Pair.of(out.createString(k), convertTo(out, c.get(k)))));
		}
		if (input instanceof ListTag list) return out.createList(list.stream().map(t -> convertTo(out, t)));
		if (input instanceof IntArrayTag array) {
			return out.createList(java.util.Arrays.stream(array.getAsIntArray()).mapToObj(out::createInt));
		}
		if (input instanceof StringTag s) return out.createString(s.getAsString());
		if (input instanceof NumericTag n) return out.createNumeric(n.getAsNumber());
		return out.empty();
	}

	@Override
	public String toString() {
		return "NBT";
	}
}
