// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Numbered item slots (a player's inventory, a chest). */
public interface Container {
	int getContainerSize();

	ItemStack getItem(int slot);

	/** Takes up to amount items out of the slot. */
	ItemStack removeItem(int slot, int amount);

	void setItem(int slot, ItemStack stack);

	void setChanged();

	default int getMaxStackSize() {
		return 99;
	}

	default int getMaxStackSize(ItemStack stack) {
		return Math.min(getMaxStackSize(), stack.getMaxStackSize());
	}

	default void clearContent() {
		for (int i = 0; i < getContainerSize(); i++) {
			setItem(i, ItemStack.EMPTY);
		}
	}
}
