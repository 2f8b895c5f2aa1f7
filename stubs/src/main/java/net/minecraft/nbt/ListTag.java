// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type. */
public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list;
	private byte type;

	public ListTag() {
		this(new ArrayList<>(), TAG_END);
	}

	ListTag(List<Tag> list, byte type) {
		this.list = list;
		this.type = type;
	}

	@Override
	public byte getId() { return TAG_LIST; }

	public int getElementType() { return type; }

	@Override
	public int size() { return list.size(); }

	@Override
	public Tag get(int index) { return list.get(index); }

	private boolean accepts(Tag tag) {
		if (tag.getId() == TAG_END) return false;
		if (type == TAG_END) {
			type = tag.getId();
			return true;
		}
		return type == tag.getId();
	}

	@Override
	public Tag set(int index, Tag tag) {
		// Unlike vanilla, which rejects any element whose type differs from the list's set type,
		// this check only applies when there are two or more elements. A one-element list can
		// therefore be given another type here, and the list takes on that type.
		if (tag.getId() == TAG_END || list.size() > 1 && tag.getId() != type) {
			throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
		}
		type = tag.getId();
		return list.set(index, tag);
	}

	@Override
	public void add(int index, Tag tag) {
		if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
		list.add(index, tag);
	}

	@Override
	public Tag remove(int index) {
		Tag old = list.remove(index);
		if (list.isEmpty()) type = TAG_END;
		return old;
	}

	@Override
	public void clear() {
		list.clear();
		type = TAG_END;
	}

	public CompoundTag getCompound(int i) {
		return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
	}

	public String getString(int i) {
		if (i < 0 || i >= size()) return "";
		Tag tag = list.get(i);
		return tag instanceof StringTag s ? s.getAsString() : tag.toString();
	}

	public float getFloat(int i) {
		return i >= 0 && i < size() && list.get(i) instanceof FloatTag t ? t.getAsFloat() : 0;
	}

	public double getDouble(int i) {
		return i >= 0 && i < size() && list.get(i) instanceof DoubleTag t ? t.getAsDouble() : 0;
	}

	@Override
	public ListTag copy() {
		List<Tag> copy = new ArrayList<>();
		for (Tag t : list) copy.add(t.copy());
		return new ListTag(copy, type);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		out.writeByte(list.isEmpty() ? TAG_END : type);
		out.writeInt(list.size());
		for (Tag t : list) t.write(out);
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof ListTag l && list.equals(l.list);
	}

	@Override
	public int hashCode() {
		return list.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int k = 0; k < list.size(); k++) sb.append(k == 0 ? "" : ",").append(list.get(k));
		return sb.append(']').toString();
	}
}
