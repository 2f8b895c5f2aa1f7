// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
	private static final StringTag EMPTY = new StringTag("");
	private final String data;

	private StringTag(String data) {
		this.data = data;
	}

	public static StringTag valueOf(String data) {
		return data.isEmpty() ? EMPTY : new StringTag(data);
	}

	@Override
	public byte getId() { return TAG_STRING; }

	@Override
	public StringTag copy() { return this; }

	@Override
	public void write(DataOutput out) throws IOException { out.writeUTF(data); }

	@Override
	public String getAsString() { return data; }

	@Override
	public boolean equals(Object o) { return this == o || o instanceof StringTag t && t.data.equals(data); }

	@Override
	public int hashCode() { return data.hashCode(); }

	@Override
	public String toString() { return quote(data); }

	/**
	 * Always uses double quotes here, while the game switches to single quotes when the first
	 * quote mark in the text is a double one.
	 */
	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
