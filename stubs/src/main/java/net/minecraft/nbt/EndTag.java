// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

import java.io.DataOutput;

/** The end of a compound; also the empty value of {@link NbtOps}. */
public final class EndTag implements Tag {
	public static final EndTag INSTANCE = new EndTag();

	private EndTag() {}

	@Override
	public byte getId() { return TAG_END; }

	@Override
	public EndTag copy() { return this; }

	@Override
	public void write(DataOutput out) {}

	@Override
	public String toString() { return "END"; }
}
