// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

/** A number tag readable as any number type. */
public abstract class NumericTag implements Tag {
	public abstract long getAsLong();

	public abstract int getAsInt();

	public abstract short getAsShort();

	public abstract byte getAsByte();

	public abstract double getAsDouble();

	public abstract float getAsFloat();

	public abstract Number getAsNumber();

	@Override
	public String getAsString() {
		return getAsNumber().toString();
	}
}
