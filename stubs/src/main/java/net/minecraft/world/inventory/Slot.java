// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, showing one slot of a container. */
public class Slot {
	private final int slot;
	public final Container container;
	/** The slot's number in its menu. */
	public int index;
	public final int x;
	public final int y;

	public Slot(Container container, int slot, int x, int y) {
		this.container = container;
		this.slot = slot;
		this.x = x;
		this.y = y;
	}

	public ItemStack getItem() {
		return container.getItem(slot);
	}

	public void set(ItemStack stack) {
		container.setItem(slot, stack);
		setChanged();
	}

	public void setByPlayer(ItemStack stack) {
		set(stack);
	}

	public void setChanged() {
		container.setChanged();
	}

	public int getMaxStackSize() {
		return container.getMaxStackSize();
	}

	public int getMaxStackSize(ItemStack stack) {
		return Math.min(getMaxStackSize(), stack.getMaxStackSize());
	}

	public boolean mayPlace(ItemStack stack) {
		return true;
	}

	public boolean mayPickup(Player player) {
		return true;
	}

	/** Whether the player may change this slot's content. */
	public boolean allowModification(Player player) {
		return mayPickup(player) && mayPlace(getItem());
	}

	public ItemStack remove(int amount) {
		return container.removeItem(slot, amount);
	}

	public void onTake(Player player, ItemStack stack) {
		setChanged();
	}

	/** Takes up to min(count, limit) items if the player may; empty when nothing is taken. */
	public Optional<ItemStack> tryRemove(int count, int limit, Player player) {
		if (!mayPickup(player) || !allowModification(player) && limit < getItem().getCount()) {
			return Optional.empty();
		}
		ItemStack taken = remove(Math.min(count, limit));
		if (taken.isEmpty()) {
			return Optional.empty();
		}
		if (getItem().isEmpty()) {
			setByPlayer(ItemStack.EMPTY);
		}
		return Optional.of(taken);
	}

	/** Puts up to increment items of the stack in; returns what is left of it. */
	public ItemStack safeInsert(ItemStack stack, int increment) {
		if (stack.isEmpty() || !mayPlace(stack)) {
			return stack;
		}
		ItemStack present = getItem();
		int moved = Math.min(Math.min(increment, stack.getCount()), getMaxStackSize(stack) - present.getCount());
		if (moved <= 0) {
			return stack;
		}
		if (present.isEmpty()) {
			setByPlayer(stack.split(moved));
		} else if (ItemStack.isSameItemSameComponents(present, stack)) {
			stack.shrink(moved);
			present.grow(moved);
			setByPlayer(present);
		}
		return stack;
	}
}
