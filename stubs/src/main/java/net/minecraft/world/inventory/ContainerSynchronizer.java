// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Told by a menu what changed, to pass it on to the menu's other side. */
public interface ContainerSynchronizer {
	void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

	void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);
}
