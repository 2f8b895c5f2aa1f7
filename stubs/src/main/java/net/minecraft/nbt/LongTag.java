// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
	private final long data;

	private LongTag(long data) {
		this.data = data;
	}

	public static LongTag valueOf(long data) {
		return new LongTag(data);
	}

	@Override
	public byte getId() { return TAG_LONG; }

	@Override
	public LongTag copy() { return this; }

	@Override
	public void write(DataOutput out) throws IOException { out.writeLong(data); }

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
	public boolean equals(Object o) { return this == o || o instanceof LongTag t && t.data == data; }

	@Override
	public int hashCode() { return Double.hashCode(data); }

	@Override
	public String toString() { return data + "L"; }
}
