// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Vanilla's int array tag is also a list of IntTag elements; this stub is only a Tag holding the
 * raw array.
 */
public final class IntArrayTag implements Tag {
	private int[] data;

	public IntArrayTag(int[] data) {
		this.data = data;
	}

	public int[] getAsIntArray() { return data; }

	public int size() { return data.length; }

	@Override
	public byte getId() { return TAG_INT_ARRAY; }

	@Override
	public IntArrayTag copy() { return new IntArrayTag(data.clone()); }

	@Override
	public void write(DataOutput out) throws IOException {
		out.writeInt(data.length);
		for (int v : data) out.writeInt(v);
	}

	@Override
	public boolean equals(Object o) { return this == o || o instanceof IntArrayTag t && Arrays.equals(t.data, data); }

	@Override
	public int hashCode() { return Arrays.hashCode(data); }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[I;");
		for (int k = 0; k < data.length; k++) sb.append(k == 0 ? "" : ",").append(data[k]);
		return sb.append(']').toString();
	}
}
