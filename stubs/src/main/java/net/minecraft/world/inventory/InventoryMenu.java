// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own inventory screen, numbered as in the game: 0 craft result, 1-4 craft grid, 5-8 armor
 * (head to feet), 9-35 main inventory, 36-44 hotbar, 45 offhand.
 */
public class InventoryMenu extends AbstractContainerMenu {
	public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

	public final boolean active;

	public InventoryMenu(Inventory inventory, boolean active, Player owner) {
		super(0);
		this.active = active;
		Container craft = new CraftSlots();
		for (int i = 0; i < 5; i++) {
			addSlot(new Slot(craft, i, 0, 0));
		}
		for (int i = 0; i < 4; i++) {
			// Plain slots: unlike the game's armor slots, these take any item and full stacks.
			addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
		}
		for (int i = 9; i < 36; i++) {
			addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
		}
		for (int i = 0; i < 9; i++) {
			addSlot(new Slot(inventory, i, 8 + i * 18, 142));
		}
		addSlot(new Slot(inventory, 40, 77, 62));
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	/** The 2x2 crafting grid and its result slot, plain storage here (no recipes). */
	private static final class CraftSlots implements Container {
		private final ItemStack[] items = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};

		@Override
		public int getContainerSize() {
			return items.length;
		}

		@Override
		public ItemStack getItem(int slot) {
			return items[slot];
		}

		@Override
		public ItemStack removeItem(int slot, int amount) {
			ItemStack taken = items[slot].split(amount);
			if (items[slot].isEmpty()) {
				items[slot] = ItemStack.EMPTY;
			}
			return taken;
		}

		@Override
		public void setItem(int slot, ItemStack stack) {
			items[slot] = stack;
		}

		@Override
		public void setChanged() {
		}
	}
}
