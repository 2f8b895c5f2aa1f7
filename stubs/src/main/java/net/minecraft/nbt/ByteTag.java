// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
	private final byte data;

	private ByteTag(byte data) {
		this.data = data;
	}

	public static final ByteTag ZERO = new ByteTag((byte) 0);
	public static final ByteTag ONE = new ByteTag((byte) 1);

	public static ByteTag valueOf(byte data) {
		return new ByteTag(data);
	}

	public static ByteTag valueOf(boolean data) {
		return data ? ONE : ZERO;
	}

	@Override
	public byte getId() { return TAG_BYTE; }

	@Override
	public ByteTag copy() { return this; }

	@Override
	public void write(DataOutput out) throws IOException { out.writeByte(data); }

	@Override
	public long getAsLong() { return (long) data; }

	@Override
	public int getAsInt() { return (int) data; }

	@Override
	public short getAsShort() { return (short) ((int) data & 0xFFFF); }

	@Override
	public byte getAsByte() { return (byte) ((int) data & 0xFF); }

	@Override
	public double getAsDouble() { return data; }

	@Override
	public float getAsFloat() { return (float) data; }

	@Override
	public Number getAsNumber() { return data; }

	@Override
	public boolean equals(Object o) { return this == o || o instanceof ByteTag t && t.data == data; }

	@Override
	public int hashCode() { return Double.hashCode(data); }

	@Override
	public String toString() { return data + "b"; }
}
