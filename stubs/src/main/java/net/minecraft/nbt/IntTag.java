// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
	private final int data;

	private IntTag(int data) {
		this.data = data;
	}

	public static IntTag valueOf(int data) {
		return new IntTag(data);
	}

	@Override
	public byte getId() { return TAG_INT; }

	@Override
	public IntTag copy() { return this; }

	@Override
	public void write(DataOutput out) throws IOException { out.writeInt(data); }

	@Override
	public long getAsLong() { return (long) data; }

	@Override
	public int getAsInt() { return data; }

	@Override
	public short getAsShort() { return (short) (data & 0xFFFF); }

	@Override
	public byte getAsByte() { return (byte) (data & 0xFF); }

	@Override
	public double getAsDouble() { return data; }

	@Override
	public float getAsFloat() { return (float) data; }

	@Override
	public Number getAsNumber() { return data; }

	@Override
	public boolean equals(Object o) { return this == o || o instanceof IntTag t && t.data == data; }

	@Override
	public int hashCode() { return Double.hashCode(data); }

	@Override
	public String toString() { return data + ""; }
}
