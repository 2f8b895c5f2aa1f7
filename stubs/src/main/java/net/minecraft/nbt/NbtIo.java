// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The binary NBT format: a root compound with an empty name, optionally gzipped. */
public final class NbtIo {
	/**
	 * Nesting is capped at 512 levels, as with vanilla's default accounter, but there is no byte
	 * quota. Vanilla reads take an NbtAccounter that also limits total size.
	 */
	private static final int MAX_DEPTH = 512;

	private NbtIo() {}

	public static void write(CompoundTag tag, DataOutput out) throws IOException {
		out.writeByte(Tag.TAG_COMPOUND);
		out.writeUTF("");
		tag.write(out);
	}

	public static CompoundTag read(DataInput in) throws IOException {
		byte type = in.readByte();
		if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag, got type " + type);
		in.readUTF();
		return (CompoundTag) readPayload(type, in, 0);
	}

	public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
		DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
		write(tag, data);
		data.flush();
		data.close();
	}

	public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
		try (OutputStream out = Files.newOutputStream(file)) {
			writeCompressed(tag, out);
		}
	}

	public static CompoundTag readCompressed(InputStream in) throws IOException {
		try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
			return read(data);
		}
	}

	public static CompoundTag readCompressed(Path file) throws IOException {
		try (InputStream in = Files.newInputStream(file)) {
			return readCompressed(in);
		}
	}

	/** A nameless tag: its type byte, then its payload (nothing more for an EndTag). */
	public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
		out.writeByte(tag.getId());
		if (tag.getId() != Tag.TAG_END) tag.write(out);
	}

	public static Tag readAnyTag(DataInput in) throws IOException {
		return readPayload(in.readByte(), in, 0);
	}

	static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
		if (depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity");
		switch (type) {
			case Tag.TAG_END: return EndTag.INSTANCE;
			case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
			case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
			case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
			case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
			case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
			case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
			case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
			case Tag.TAG_INT_ARRAY: {
				int[] values = new int[in.readInt()];
				for (int k = 0; k < values.length; k++) values[k] = in.readInt();
				return new IntArrayTag(values);
			}
			case Tag.TAG_LIST: {
				byte elementType = in.readByte();
				int size = in.readInt();
				if (elementType == Tag.TAG_END && size > 0) throw new IOException("Missing type on ListTag");
				List<Tag> list = new ArrayList<>(size);
				for (int k = 0; k < size; k++) list.add(readPayload(elementType, in, depth + 1));
				return new ListTag(list, elementType);
			}
			case Tag.TAG_COMPOUND: {
				Map<String, Tag> map = new LinkedHashMap<>();
				byte t;
				while ((t = in.readByte()) != Tag.TAG_END) {
					String key = in.readUTF();
					map.put(key, readPayload(t, in, depth + 1));
				}
				return new CompoundTag(map);
			}
			// Byte array and long array tags also fail here, though vanilla reads both.
			default: throw new IOException("Unsupported NBT tag type " + type);
		}
	}
}
