// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
	private final float data;

	private FloatTag(float data) {
		this.data = data;
	}

	public static FloatTag valueOf(float data) {
		return new FloatTag(data);
	}

	@Override
	public byte getId() { return TAG_FLOAT; }

	@Override
	public FloatTag copy() { return this; }

	@Override
	public void write(DataOutput out) throws IOException { out.writeFloat(data); }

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
	public boolean equals(Object o) { return this == o || o instanceof FloatTag t && t.data == data; }

	@Override
	public int hashCode() { return Double.hashCode(data); }

	@Override
	public String toString() { return data + "f"; }
}
