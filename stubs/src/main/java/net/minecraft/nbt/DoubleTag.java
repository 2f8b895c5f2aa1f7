// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
	private final double data;

	private DoubleTag(double data) {
		this.data = data;
	}

	public static DoubleTag valueOf(double data) {
		return new DoubleTag(data);
	}

	@Override
	public byte getId() { return TAG_DOUBLE; }

	@Override
	public DoubleTag copy() { return this; }

	@Override
	public void write(DataOutput out) throws IOException { out.writeDouble(data); }

	@Override
	public long getAsLong() { return (long) data; }

	@Override
	public int getAsInt() { return net.minecraft.util.Mth.floor(data); }

	@Override
	public short getAsShort() { return (short) (net.minecraft.util.Mth.floor(data) & 0xFFFF); }

	@Override
	public byte getAsByte() { return (byte) (net.minecraft.util.Mth.floor(data) & 0xFF); }

	@Override
	public double getAsDouble() { return data; }

	@Override
	public float getAsFloat() { return (float) data; }

	@Override
	public Number getAsNumber() { return data; }

	@Override
	public boolean equals(Object o) { return this == o || o instanceof DoubleTag t && t.data == data; }

	@Override
	public int hashCode() { return Double.hashCode(data); }

	@Override
	public String toString() { return data + "d"; }
}
