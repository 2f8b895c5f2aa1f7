// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.util.ByteProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceLocation;

/** A netty buffer with the game's encodings (var ints, UTF strings, UUIDs, maps, NBT); every ByteBuf method goes to the source buffer. */
public class FriendlyByteBuf extends ByteBuf {
	public static final int MAX_STRING_LENGTH = 32767;
	private static final int MAX_VARINT_SIZE = 5;
	private static final int MAX_VARLONG_SIZE = 10;

	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) {
		this.source = source;
	}

	/**
	 * The overrides below that pass through this method are declared to return ByteBuf, while the
	 * game's class declares FriendlyByteBuf on its chained write and index methods. A chain such
	 * as writeByte(1).writeVarInt(2) therefore compiles against the game but not against this
	 * stub.
	 */
	private ByteBuf wrap(ByteBuf result) {
		return result == source ? this : result;
	}

	public FriendlyByteBuf writeVarInt(int value) {
		while ((value & -128) != 0) {
			source.writeByte(value & 127 | 128);
			value >>>= 7;
		}
		source.writeByte(value);
		return this;
	}

	public int readVarInt() {
		int value = 0;
		int size = 0;
		byte b;
		do {
			b = source.readByte();
			value |= (b & 127) << size++ * 7;
			if (size > MAX_VARINT_SIZE) throw new RuntimeException("VarInt too big");
		} while ((b & 128) != 0);
		return value;
	}

	public FriendlyByteBuf writeVarLong(long value) {
		while ((value & -128L) != 0L) {
			source.writeByte((int) (value & 127L) | 128);
			value >>>= 7;
		}
		source.writeByte((int) value);
		return this;
	}

	public long readVarLong() {
		long value = 0L;
		int size = 0;
		byte b;
		do {
			b = source.readByte();
			value |= (long) (b & 127) << size++ * 7;
			if (size > MAX_VARLONG_SIZE) throw new RuntimeException("VarLong too big");
		} while ((b & 128) != 0);
		return value;
	}

	public FriendlyByteBuf writeUtf(String text) {
		return writeUtf(text, MAX_STRING_LENGTH);
	}

	public FriendlyByteBuf writeUtf(String text, int maxLength) {
		// Throws this stub's own nested EncoderException, while the game throws netty's
		// io.netty.handler.codec.EncoderException. A handler that catches the netty type therefore
		// misses it here.
		if (text.length() > maxLength) throw new EncoderException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > maxLength * 3) throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
		writeVarInt(bytes.length);
		source.writeBytes(bytes);
		return this;
	}

	public String readUtf() {
		return readUtf(MAX_STRING_LENGTH);
	}

	public String readUtf(int maxLength) {
		int bytes = readVarInt();
		// As with writing, these are this stub's nested DecoderException, not netty's
		// io.netty.handler.codec.DecoderException that the game throws. Code catching the netty
		// class sees none of these failures in this stub.
		if (bytes > maxLength * 3) throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
		if (bytes < 0) throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
		if (bytes > source.readableBytes()) throw new DecoderException("Not enough bytes in buffer, expected " + bytes + ", but got " + source.readableBytes());
		String text = source.toString(source.readerIndex(), bytes, StandardCharsets.UTF_8);
		source.readerIndex(source.readerIndex() + bytes);
		if (text.length() > maxLength) throw new DecoderException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
		return text;
	}

	public FriendlyByteBuf writeUUID(UUID uuid) {
		source.writeLong(uuid.getMostSignificantBits());
		source.writeLong(uuid.getLeastSignificantBits());
		return this;
	}

	public UUID readUUID() {
		return new UUID(source.readLong(), source.readLong());
	}

	public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
		return writeUtf(id.toString());
	}

	public ResourceLocation readResourceLocation() {
		return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH));
	}

	/** A tag without a name: its type byte (0 for none) then its payload. */
	public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
		try (ByteBufOutputStream out = new ByteBufOutputStream(source)) {
			NbtIo.writeAnyTag(tag == null ? EndTag.INSTANCE : tag, out);
		} catch (IOException e) {
			throw new EncoderException("Failed to write NBT", e);
		}
		return this;
	}

	@Nullable
	public CompoundTag readNbt() {
		try (ByteBufInputStream in = new ByteBufInputStream(source)) {
			// Reads the tag with no size limit, while the game caps how much NBT one call may read
			// from the network and fails beyond that cap.
			Tag tag = NbtIo.readAnyTag(in);
			if (tag instanceof EndTag) return null;
			if (!(tag instanceof CompoundTag compound)) throw new DecoderException("Expected a compound tag, got " + tag);
			return compound;
		} catch (IOException e) {
			throw new DecoderException("Failed to read NBT", e);
		}
	}

	public <K, V> void writeMap(Map<K, V> map, StreamEncoder<? super FriendlyByteBuf, K> keys, StreamEncoder<? super FriendlyByteBuf, V> values) {
		writeVarInt(map.size());
		map.forEach((k, v) -> {
			keys.encode(this, k);
			values.encode(this, v);
		});
	}

	public <K, V> Map<K, V> readMap(StreamDecoder<? super FriendlyByteBuf, K> keys, StreamDecoder<? super FriendlyByteBuf, V> values) {
		int size = readVarInt();
		Map<K, V> map = new HashMap<>();
		for (int k = 0; k < size; k++) {
			K key = keys.decode(this);
			map.put(key, values.decode(this));
		}
		return map;
	}

	/** Thrown when a value cannot be written. */
	public static class EncoderException extends RuntimeException {
		public EncoderException(String message) {
			super(message);
		}

		public EncoderException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** Thrown when the bytes cannot be read as the expected value. */
	public static class DecoderException extends RuntimeException {
		public DecoderException(String message) {
			super(message);
		}

		public DecoderException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	// ByteBuf: every method goes to the source buffer.

	@Override
	public int refCnt() {
		return source.refCnt();
	}

	@Override
	public boolean release() {
		return source.release();
	}

	@Override
	public boolean release(int decrement) {
		return source.release(decrement);
	}

	@Override
	public int capacity() {
		return source.capacity();
	}

	@Override
	public ByteBuf capacity(int p0) {
		return wrap(source.capacity(p0));
	}

	@Override
	public int maxCapacity() {
		return source.maxCapacity();
	}

	@Override
	public ByteBufAllocator alloc() {
		return source.alloc();
	}

	@Override
	public java.nio.ByteOrder order() {
		return source.order();
	}

	@Override
	public ByteBuf order(java.nio.ByteOrder p0) {
		return wrap(source.order(p0));
	}

	@Override
	public ByteBuf unwrap() {
		return wrap(source.unwrap());
	}

	@Override
	public boolean isDirect() {
		return source.isDirect();
	}

	@Override
	public boolean isReadOnly() {
		return source.isReadOnly();
	}

	@Override
	public ByteBuf asReadOnly() {
		return wrap(source.asReadOnly());
	}

	@Override
	public int readerIndex() {
		return source.readerIndex();
	}

	@Override
	public ByteBuf readerIndex(int p0) {
		return wrap(source.readerIndex(p0));
	}

	@Override
	public int writerIndex() {
		return source.writerIndex();
	}

	@Override
	public ByteBuf writerIndex(int p0) {
		return wrap(source.writerIndex(p0));
	}

	@Override
	public ByteBuf setIndex(int p0, int p1) {
		return wrap(source.setIndex(p0, p1));
	}

	@Override
	public int readableBytes() {
		return source.readableBytes();
	}

	@Override
	public int writableBytes() {
		return source.writableBytes();
	}

	@Override
	public int maxWritableBytes() {
		return source.maxWritableBytes();
	}

	@Override
	public boolean isReadable() {
		return source.isReadable();
	}

	@Override
	public boolean isReadable(int p0) {
		return source.isReadable(p0);
	}

	@Override
	public boolean isWritable() {
		return source.isWritable();
	}

	@Override
	public boolean isWritable(int p0) {
		return source.isWritable(p0);
	}

	@Override
	public ByteBuf clear() {
		return wrap(source.clear());
	}

	@Override
	public ByteBuf markReaderIndex() {
		return wrap(source.markReaderIndex());
	}

	@Override
	public ByteBuf resetReaderIndex() {
		return wrap(source.resetReaderIndex());
	}

	@Override
	public ByteBuf markWriterIndex() {
		return wrap(source.markWriterIndex());
	}

	@Override
	public ByteBuf resetWriterIndex() {
		return wrap(source.resetWriterIndex());
	}

	@Override
	public ByteBuf discardReadBytes() {
		return wrap(source.discardReadBytes());
	}

	@Override
	public ByteBuf discardSomeReadBytes() {
		return wrap(source.discardSomeReadBytes());
	}

	@Override
	public ByteBuf ensureWritable(int p0) {
		return wrap(source.ensureWritable(p0));
	}

	@Override
	public int ensureWritable(int p0, boolean p1) {
		return source.ensureWritable(p0, p1);
	}

	@Override
	public boolean getBoolean(int p0) {
		return source.getBoolean(p0);
	}

	@Override
	public byte getByte(int p0) {
		return source.getByte(p0);
	}

	@Override
	public short getUnsignedByte(int p0) {
		return source.getUnsignedByte(p0);
	}

	@Override
	public short getShort(int p0) {
		return source.getShort(p0);
	}

	@Override
	public short getShortLE(int p0) {
		return source.getShortLE(p0);
	}

	@Override
	public int getUnsignedShort(int p0) {
		return source.getUnsignedShort(p0);
	}

	@Override
	public int getUnsignedShortLE(int p0) {
		return source.getUnsignedShortLE(p0);
	}

	@Override
	public int getMedium(int p0) {
		return source.getMedium(p0);
	}

	@Override
	public int getMediumLE(int p0) {
		return source.getMediumLE(p0);
	}

	@Override
	public int getUnsignedMedium(int p0) {
		return source.getUnsignedMedium(p0);
	}

	@Override
	public int getUnsignedMediumLE(int p0) {
		return source.getUnsignedMediumLE(p0);
	}

	@Override
	public int getInt(int p0) {
		return source.getInt(p0);
	}

	@Override
	public int getIntLE(int p0) {
		return source.getIntLE(p0);
	}

	@Override
	public long getUnsignedInt(int p0) {
		return source.getUnsignedInt(p0);
	}

	@Override
	public long getUnsignedIntLE(int p0) {
		return source.getUnsignedIntLE(p0);
	}

	@Override
	public long getLong(int p0) {
		return source.getLong(p0);
	}

	@Override
	public long getLongLE(int p0) {
		return source.getLongLE(p0);
	}

	@Override
	public char getChar(int p0) {
		return source.getChar(p0);
	}

	@Override
	public float getFloat(int p0) {
		return source.getFloat(p0);
	}

	@Override
	public double getDouble(int p0) {
		return source.getDouble(p0);
	}

	@Override
	public ByteBuf getBytes(int p0, ByteBuf p1) {
		return wrap(source.getBytes(p0, p1));
	}

	@Override
	public ByteBuf getBytes(int p0, ByteBuf p1, int p2) {
		return wrap(source.getBytes(p0, p1, p2));
	}

	@Override
	public ByteBuf getBytes(int p0, ByteBuf p1, int p2, int p3) {
		return wrap(source.getBytes(p0, p1, p2, p3));
	}

	@Override
	public ByteBuf getBytes(int p0, byte[] p1) {
		return wrap(source.getBytes(p0, p1));
	}

	@Override
	public ByteBuf getBytes(int p0, byte[] p1, int p2, int p3) {
		return wrap(source.getBytes(p0, p1, p2, p3));
	}

	@Override
	public ByteBuf getBytes(int p0, java.nio.ByteBuffer p1) {
		return wrap(source.getBytes(p0, p1));
	}

	@Override
	public ByteBuf getBytes(int p0, java.io.OutputStream p1, int p2) throws java.io.IOException {
		return wrap(source.getBytes(p0, p1, p2));
	}

	@Override
	public int getBytes(int p0, java.nio.channels.GatheringByteChannel p1, int p2) throws java.io.IOException {
		return source.getBytes(p0, p1, p2);
	}

	@Override
	public int getBytes(int p0, java.nio.channels.FileChannel p1, long p2, int p3) throws java.io.IOException {
		return source.getBytes(p0, p1, p2, p3);
	}

	@Override
	public CharSequence getCharSequence(int p0, int p1, java.nio.charset.Charset p2) {
		return source.getCharSequence(p0, p1, p2);
	}

	@Override
	public ByteBuf setBoolean(int p0, boolean p1) {
		return wrap(source.setBoolean(p0, p1));
	}

	@Override
	public ByteBuf setByte(int p0, int p1) {
		return wrap(source.setByte(p0, p1));
	}

	@Override
	public ByteBuf setShort(int p0, int p1) {
		return wrap(source.setShort(p0, p1));
	}

	@Override
	public ByteBuf setShortLE(int p0, int p1) {
		return wrap(source.setShortLE(p0, p1));
	}

	@Override
	public ByteBuf setMedium(int p0, int p1) {
		return wrap(source.setMedium(p0, p1));
	}

	@Override
	public ByteBuf setMediumLE(int p0, int p1) {
		return wrap(source.setMediumLE(p0, p1));
	}

	@Override
	public ByteBuf setInt(int p0, int p1) {
		return wrap(source.setInt(p0, p1));
	}

	@Override
	public ByteBuf setIntLE(int p0, int p1) {
		return wrap(source.setIntLE(p0, p1));
	}

	@Override
	public ByteBuf setLong(int p0, long p1) {
		return wrap(source.setLong(p0, p1));
	}

	@Override
	public ByteBuf setLongLE(int p0, long p1) {
		return wrap(source.setLongLE(p0, p1));
	}

	@Override
	public ByteBuf setChar(int p0, int p1) {
		return wrap(source.setChar(p0, p1));
	}

	@Override
	public ByteBuf setFloat(int p0, float p1) {
		return wrap(source.setFloat(p0, p1));
	}

	@Override
	public ByteBuf setDouble(int p0, double p1) {
		return wrap(source.setDouble(p0, p1));
	}

	@Override
	public ByteBuf setBytes(int p0, ByteBuf p1) {
		return wrap(source.setBytes(p0, p1));
	}

	@Override
	public ByteBuf setBytes(int p0, ByteBuf p1, int p2) {
		return wrap(source.setBytes(p0, p1, p2));
	}

	@Override
	public ByteBuf setBytes(int p0, ByteBuf p1, int p2, int p3) {
		return wrap(source.setBytes(p0, p1, p2, p3));
	}

	@Override
	public ByteBuf setBytes(int p0, byte[] p1) {
		return wrap(source.setBytes(p0, p1));
	}

	@Override
	public ByteBuf setBytes(int p0, byte[] p1, int p2, int p3) {
		return wrap(source.setBytes(p0, p1, p2, p3));
	}

	@Override
	public ByteBuf setBytes(int p0, java.nio.ByteBuffer p1) {
		return wrap(source.setBytes(p0, p1));
	}

	@Override
	public int setBytes(int p0, java.io.InputStream p1, int p2) throws java.io.IOException {
		return source.setBytes(p0, p1, p2);
	}

	@Override
	public int setBytes(int p0, java.nio.channels.ScatteringByteChannel p1, int p2) throws java.io.IOException {
		return source.setBytes(p0, p1, p2);
	}

	@Override
	public int setBytes(int p0, java.nio.channels.FileChannel p1, long p2, int p3) throws java.io.IOException {
		return source.setBytes(p0, p1, p2, p3);
	}

	@Override
	public ByteBuf setZero(int p0, int p1) {
		return wrap(source.setZero(p0, p1));
	}

	@Override
	public int setCharSequence(int p0, CharSequence p1, java.nio.charset.Charset p2) {
		return source.setCharSequence(p0, p1, p2);
	}

	@Override
	public boolean readBoolean() {
		return source.readBoolean();
	}

	@Override
	public byte readByte() {
		return source.readByte();
	}

	@Override
	public short readUnsignedByte() {
		return source.readUnsignedByte();
	}

	@Override
	public short readShort() {
		return source.readShort();
	}

	@Override
	public short readShortLE() {
		return source.readShortLE();
	}

	@Override
	public int readUnsignedShort() {
		return source.readUnsignedShort();
	}

	@Override
	public int readUnsignedShortLE() {
		return source.readUnsignedShortLE();
	}

	@Override
	public int readMedium() {
		return source.readMedium();
	}

	@Override
	public int readMediumLE() {
		return source.readMediumLE();
	}

	@Override
	public int readUnsignedMedium() {
		return source.readUnsignedMedium();
	}

	@Override
	public int readUnsignedMediumLE() {
		return source.readUnsignedMediumLE();
	}

	@Override
	public int readInt() {
		return source.readInt();
	}

	@Override
	public int readIntLE() {
		return source.readIntLE();
	}

	@Override
	public long readUnsignedInt() {
		return source.readUnsignedInt();
	}

	@Override
	public long readUnsignedIntLE() {
		return source.readUnsignedIntLE();
	}

	@Override
	public long readLong() {
		return source.readLong();
	}

	@Override
	public long readLongLE() {
		return source.readLongLE();
	}

	@Override
	public char readChar() {
		return source.readChar();
	}

	@Override
	public float readFloat() {
		return source.readFloat();
	}

	@Override
	public double readDouble() {
		return source.readDouble();
	}

	@Override
	public ByteBuf readBytes(int p0) {
		return wrap(source.readBytes(p0));
	}

	@Override
	public ByteBuf readSlice(int p0) {
		return wrap(source.readSlice(p0));
	}

	@Override
	public ByteBuf readRetainedSlice(int p0) {
		return wrap(source.readRetainedSlice(p0));
	}

	@Override
	public ByteBuf readBytes(ByteBuf p0) {
		return wrap(source.readBytes(p0));
	}

	@Override
	public ByteBuf readBytes(ByteBuf p0, int p1) {
		return wrap(source.readBytes(p0, p1));
	}

	@Override
	public ByteBuf readBytes(ByteBuf p0, int p1, int p2) {
		return wrap(source.readBytes(p0, p1, p2));
	}

	@Override
	public ByteBuf readBytes(byte[] p0) {
		return wrap(source.readBytes(p0));
	}

	@Override
	public ByteBuf readBytes(byte[] p0, int p1, int p2) {
		return wrap(source.readBytes(p0, p1, p2));
	}

	@Override
	public ByteBuf readBytes(java.nio.ByteBuffer p0) {
		return wrap(source.readBytes(p0));
	}

	@Override
	public ByteBuf readBytes(java.io.OutputStream p0, int p1) throws java.io.IOException {
		return wrap(source.readBytes(p0, p1));
	}

	@Override
	public int readBytes(java.nio.channels.GatheringByteChannel p0, int p1) throws java.io.IOException {
		return source.readBytes(p0, p1);
	}

	@Override
	public CharSequence readCharSequence(int p0, java.nio.charset.Charset p1) {
		return source.readCharSequence(p0, p1);
	}

	@Override
	public int readBytes(java.nio.channels.FileChannel p0, long p1, int p2) throws java.io.IOException {
		return source.readBytes(p0, p1, p2);
	}

	@Override
	public ByteBuf skipBytes(int p0) {
		return wrap(source.skipBytes(p0));
	}

	@Override
	public ByteBuf writeBoolean(boolean p0) {
		return wrap(source.writeBoolean(p0));
	}

	@Override
	public ByteBuf writeByte(int p0) {
		return wrap(source.writeByte(p0));
	}

	@Override
	public ByteBuf writeShort(int p0) {
		return wrap(source.writeShort(p0));
	}

	@Override
	public ByteBuf writeShortLE(int p0) {
		return wrap(source.writeShortLE(p0));
	}

	@Override
	public ByteBuf writeMedium(int p0) {
		return wrap(source.writeMedium(p0));
	}

	@Override
	public ByteBuf writeMediumLE(int p0) {
		return wrap(source.writeMediumLE(p0));
	}

	@Override
	public ByteBuf writeInt(int p0) {
		return wrap(source.writeInt(p0));
	}

	@Override
	public ByteBuf writeIntLE(int p0) {
		return wrap(source.writeIntLE(p0));
	}

	@Override
	public ByteBuf writeLong(long p0) {
		return wrap(source.writeLong(p0));
	}

	@Override
	public ByteBuf writeLongLE(long p0) {
		return wrap(source.writeLongLE(p0));
	}

	@Override
	public ByteBuf writeChar(int p0) {
		return wrap(source.writeChar(p0));
	}

	@Override
	public ByteBuf writeFloat(float p0) {
		return wrap(source.writeFloat(p0));
	}

	@Override
	public ByteBuf writeDouble(double p0) {
		return wrap(source.writeDouble(p0));
	}

	@Override
	public ByteBuf writeBytes(ByteBuf p0) {
		return wrap(source.writeBytes(p0));
	}

	@Override
	public ByteBuf writeBytes(ByteBuf p0, int p1) {
		return wrap(source.writeBytes(p0, p1));
	}

	@Override
	public ByteBuf writeBytes(ByteBuf p0, int p1, int p2) {
		return wrap(source.writeBytes(p0, p1, p2));
	}

	@Override
	public ByteBuf writeBytes(byte[] p0) {
		return wrap(source.writeBytes(p0));
	}

	@Override
	public ByteBuf writeBytes(byte[] p0, int p1, int p2) {
		return wrap(source.writeBytes(p0, p1, p2));
	}

	@Override
	public ByteBuf writeBytes(java.nio.ByteBuffer p0) {
		return wrap(source.writeBytes(p0));
	}

	@Override
	public int writeBytes(java.io.InputStream p0, int p1) throws java.io.IOException {
		return source.writeBytes(p0, p1);
	}

	@Override
	public int writeBytes(java.nio.channels.ScatteringByteChannel p0, int p1) throws java.io.IOException {
		return source.writeBytes(p0, p1);
	}

	@Override
	public int writeBytes(java.nio.channels.FileChannel p0, long p1, int p2) throws java.io.IOException {
		return source.writeBytes(p0, p1, p2);
	}

	@Override
	public ByteBuf writeZero(int p0) {
		return wrap(source.writeZero(p0));
	}

	@Override
	public int writeCharSequence(CharSequence p0, java.nio.charset.Charset p1) {
		return source.writeCharSequence(p0, p1);
	}

	@Override
	public int indexOf(int p0, int p1, byte p2) {
		return source.indexOf(p0, p1, p2);
	}

	@Override
	public int bytesBefore(byte p0) {
		return source.bytesBefore(p0);
	}

	@Override
	public int bytesBefore(int p0, byte p1) {
		return source.bytesBefore(p0, p1);
	}

	@Override
	public int bytesBefore(int p0, int p1, byte p2) {
		return source.bytesBefore(p0, p1, p2);
	}

	@Override
	public int forEachByte(io.netty.util.ByteProcessor p0) {
		return source.forEachByte(p0);
	}

	@Override
	public int forEachByte(int p0, int p1, io.netty.util.ByteProcessor p2) {
		return source.forEachByte(p0, p1, p2);
	}

	@Override
	public int forEachByteDesc(io.netty.util.ByteProcessor p0) {
		return source.forEachByteDesc(p0);
	}

	@Override
	public int forEachByteDesc(int p0, int p1, io.netty.util.ByteProcessor p2) {
		return source.forEachByteDesc(p0, p1, p2);
	}

	@Override
	public ByteBuf copy() {
		return wrap(source.copy());
	}

	@Override
	public ByteBuf copy(int p0, int p1) {
		return wrap(source.copy(p0, p1));
	}

	@Override
	public ByteBuf slice() {
		return wrap(source.slice());
	}

	@Override
	public ByteBuf retainedSlice() {
		return wrap(source.retainedSlice());
	}

	@Override
	public ByteBuf slice(int p0, int p1) {
		return wrap(source.slice(p0, p1));
	}

	@Override
	public ByteBuf retainedSlice(int p0, int p1) {
		return wrap(source.retainedSlice(p0, p1));
	}

	@Override
	public ByteBuf duplicate() {
		return wrap(source.duplicate());
	}

	@Override
	public ByteBuf retainedDuplicate() {
		return wrap(source.retainedDuplicate());
	}

	@Override
	public int nioBufferCount() {
		return source.nioBufferCount();
	}

	@Override
	public java.nio.ByteBuffer nioBuffer() {
		return source.nioBuffer();
	}

	@Override
	public java.nio.ByteBuffer nioBuffer(int p0, int p1) {
		return source.nioBuffer(p0, p1);
	}

	@Override
	public java.nio.ByteBuffer internalNioBuffer(int p0, int p1) {
		return source.internalNioBuffer(p0, p1);
	}

	@Override
	public java.nio.ByteBuffer[] nioBuffers() {
		return source.nioBuffers();
	}

	@Override
	public java.nio.ByteBuffer[] nioBuffers(int p0, int p1) {
		return source.nioBuffers(p0, p1);
	}

	@Override
	public boolean hasArray() {
		return source.hasArray();
	}

	@Override
	public byte[] array() {
		return source.array();
	}

	@Override
	public int arrayOffset() {
		return source.arrayOffset();
	}

	@Override
	public boolean hasMemoryAddress() {
		return source.hasMemoryAddress();
	}

	@Override
	public long memoryAddress() {
		return source.memoryAddress();
	}

	@Override
	public String toString(java.nio.charset.Charset p0) {
		return source.toString(p0);
	}

	@Override
	public String toString(int p0, int p1, java.nio.charset.Charset p2) {
		return source.toString(p0, p1, p2);
	}

	@Override
	public int hashCode() {
		return source.hashCode();
	}

	@Override
	public boolean equals(Object p0) {
		return source.equals(p0 instanceof FriendlyByteBuf f ? f.source : p0);
	}

	@Override
	public int compareTo(ByteBuf p0) {
		return source.compareTo(p0);
	}

	@Override
	public String toString() {
		return source.toString();
	}

	@Override
	public ByteBuf retain(int p0) {
		return wrap(source.retain(p0));
	}

	@Override
	public ByteBuf retain() {
		return wrap(source.retain());
	}

	@Override
	public ByteBuf touch() {
		return wrap(source.touch());
	}

	@Override
	public ByteBuf touch(Object p0) {
		return wrap(source.touch(p0));
	}
}
