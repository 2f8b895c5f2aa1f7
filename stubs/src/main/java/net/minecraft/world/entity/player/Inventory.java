// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's items: 36 main slots (0-8 the hotbar), 4 armor slots (36-39, feet to head) and the offhand (40). */
public class Inventory implements Container {
	/**
	 * Keeps Minecraft's slot layout and save slot numbers, but not its item search methods such as
	 * contains or findSlotMatchingItem.
	 */
	public static final int INVENTORY_SIZE = 36;
	private static final int SELECTION_SIZE = 9;
	public static final int SLOT_OFFHAND = 40;
	public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
	public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
	public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
	private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
	public int selected;
	public final Player player;
	private int timesChanged;

	public Inventory(Player player) {
		this.player = player;
	}

	public ItemStack getSelected() {
		return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
	}

	public static boolean isHotbarSlot(int slot) {
		return slot >= 0 && slot < SELECTION_SIZE;
	}

	public int getFreeSlot() {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isEmpty()) return i;
		}
		return -1;
	}

	private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
		return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin) && destination.isStackable()
				&& destination.getCount() < getMaxStackSize(destination);
	}

	public int getSlotWithRemainingSpace(ItemStack stack) {
		if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
		if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
		for (int i = 0; i < items.size(); i++) {
			if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
		}
		return -1;
	}

	/** Puts the stack into the inventory (filling matching stacks first); false if some of it did not fit. */
	public boolean add(ItemStack stack) {
		return add(-1, stack);
	}

	/**
	 * Unlike Minecraft's Inventory, stacks placed by add or addResource get no pop time of 5, so
	 * there is no pickup animation.
	 */
	public boolean add(int slot, ItemStack stack) {
		if (stack.isEmpty()) return false;
		if (stack.isDamaged() || !stack.isStackable()) {
			if (slot == -1) slot = getFreeSlot();
			if (slot >= 0) {
				items.set(slot, stack.copyAndClear());
				setChanged();
				return true;
			}
			if (player.hasInfiniteMaterials()) {
				stack.setCount(0);
				return true;
			}
			return false;
		}
		int count;
		do {
			count = stack.getCount();
			if (slot == -1) stack.setCount(addResource(stack));
			else stack.setCount(addResource(slot, stack));
		} while (!stack.isEmpty() && stack.getCount() < count);
		if (stack.getCount() == count && player.hasInfiniteMaterials()) {
			stack.setCount(0);
			return true;
		}
		return stack.getCount() < count;
	}

	private int addResource(ItemStack stack) {
		int slot = getSlotWithRemainingSpace(stack);
		if (slot == -1) slot = getFreeSlot();
		return slot == -1 ? stack.getCount() : addResource(slot, stack);
	}

	private int addResource(int slot, ItemStack stack) {
		int count = stack.getCount();
		ItemStack existing = getItem(slot);
		if (existing.isEmpty()) {
			existing = stack.copyWithCount(0);
			setItem(slot, existing);
		}
		int room = getMaxStackSize(existing) - existing.getCount();
		int moved = Math.min(count, room);
		if (moved == 0) return count;
		existing.grow(moved);
		setChanged();
		return count - moved;
	}

	public ItemStack removeFromSelected(boolean all) {
		ItemStack stack = getSelected();
		return stack.isEmpty() ? ItemStack.EMPTY : removeItem(selected, all ? stack.getCount() : 1);
	}

	/** Ticks each item in the inventory (the item's inventoryTick). */
	public void tick() {
		for (NonNullList<ItemStack> list : compartments) {
			for (int i = 0; i < list.size(); i++) {
				if (!list.get(i).isEmpty()) list.get(i).inventoryTick(player.level(), player, i, selected == i);
			}
		}
	}

	public void dropAll() {
		for (NonNullList<ItemStack> list : compartments) {
			for (int i = 0; i < list.size(); i++) {
				ItemStack stack = list.get(i);
				if (!stack.isEmpty()) {
					player.drop(stack, true, false);
					list.set(i, ItemStack.EMPTY);
				}
			}
		}
	}

	public void replaceWith(Inventory other) {
		for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
		selected = other.selected;
	}

	private NonNullList<ItemStack> compartment(int slot) {
		if (slot < items.size()) return items;
		if (slot < items.size() + armor.size()) return armor;
		return offhand;
	}

	private int index(int slot) {
		if (slot < items.size()) return slot;
		if (slot < items.size() + armor.size()) return slot - items.size();
		return slot - items.size() - armor.size();
	}

	@Override
	public int getContainerSize() {
		return items.size() + armor.size() + offhand.size();
	}

	@Override
	public ItemStack getItem(int slot) {
		if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
		return compartment(slot).get(index(slot));
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
		NonNullList<ItemStack> list = compartment(slot);
		int i = index(slot);
		if (list.get(i).isEmpty()) return ItemStack.EMPTY;
		ItemStack taken = list.get(i).split(amount);
		if (list.get(i).isEmpty()) list.set(i, ItemStack.EMPTY);
		setChanged();
		return taken;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		if (slot < 0 || slot >= getContainerSize()) return;
		compartment(slot).set(index(slot), stack);
		setChanged();
	}

	@Override
	public void setChanged() {
		timesChanged++;
	}

	@Override
	public void clearContent() {
		for (NonNullList<ItemStack> list : compartments) {
			for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY);
		}
	}

	public ListTag save(ListTag tag) {
		for (int i = 0; i < getContainerSize(); i++) {
			ItemStack stack = getItem(i);
			if (stack.isEmpty()) continue;
			int slot = i < 36 ? i : i < 40 ? 100 + (i - 36) : 150;
			Tag saved = stack.save(player.registryAccess());
			if (saved instanceof CompoundTag compound) {
				compound.putByte("Slot", (byte) slot);
				tag.add(compound);
			}
		}
		return tag;
	}

	public void load(ListTag tag) {
		clearContent();
		for (int i = 0; i < tag.size(); i++) {
			CompoundTag compound = tag.getCompound(i);
			int slot = compound.getByte("Slot") & 255;
			ItemStack stack = ItemStack.parseOptional(player.registryAccess(), compound);
			if (slot < 36) items.set(slot, stack);
			else if (slot >= 100 && slot < 104) armor.set(slot - 100, stack);
			else if (slot >= 150 && slot < 151) offhand.set(slot - 150, stack);
		}
	}
}
