// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

/** A number tag readable as any number type; the narrower types keep the low bits. */
public abstract class NumericTag implements Tag {
	public abstract Number getAsNumber();

	public long getAsLong() { return getAsNumber().longValue(); }

	public int getAsInt() { return getAsNumber().intValue(); }

	public short getAsShort() { return (short) getAsInt(); }

	public byte getAsByte() { return (byte) getAsInt(); }

	public double getAsDouble() { return getAsNumber().doubleValue(); }

	public float getAsFloat() { return getAsNumber().floatValue(); }

	/** Immutable, so a copy is the tag itself. */
	@Override
	public NumericTag copy() { return this; }

	@Override
	public boolean equals(Object o) {
		return this == o || o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
	}

	@Override
	public int hashCode() { return getAsNumber().hashCode(); }

	@Override
	public String getAsString() {
		// Gives the bare number, unlike Minecraft's SNBT text such as 5s.
		return getAsNumber().toString();
	}
}
