// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.world.Container;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The slots a player sees and the stack held on the cursor. */
public abstract class AbstractContainerMenu {
	public final List<Slot> slots = new ArrayList<>();
	private final List<ItemStack> lastSlots = new ArrayList<>();
	public final int containerId;
	private ItemStack carried = ItemStack.EMPTY;
	private ItemStack lastCarried = ItemStack.EMPTY;
	@Nullable
	private ContainerSynchronizer synchronizer;

	protected AbstractContainerMenu(int containerId) {
		this.containerId = containerId;
	}

	protected Slot addSlot(Slot slot) {
		slot.index = slots.size();
		slots.add(slot);
		lastSlots.add(ItemStack.EMPTY);
		return slot;
	}

	public Slot getSlot(int index) {
		return slots.get(index);
	}

	public ItemStack getCarried() {
		return carried;
	}

	public void setCarried(ItemStack stack) {
		this.carried = stack;
	}

	public abstract boolean stillValid(Player player);

	/** A container behind the menu changed. */
	public void slotsChanged(Container container) {
		broadcastChanges();
	}

	/** Passes slots and cursor that changed since the last call to the synchronizer. */
	public void broadcastChanges() {
		for (int i = 0; i < slots.size(); i++) {
			ItemStack now = slots.get(i).getItem();
			if (!ItemStack.matches(lastSlots.get(i), now)) {
				lastSlots.set(i, now.copy());
				if (synchronizer != null) {
					synchronizer.sendSlotChange(this, i, now.copy());
				}
			}
		}
		if (!ItemStack.matches(lastCarried, carried)) {
			lastCarried = carried.copy();
			if (synchronizer != null) {
				synchronizer.sendCarriedChange(this, carried.copy());
			}
		}
	}

	/** A click in the menu; only plain pick-up clicks (button 0 left, 1 right) are handled. */
	public void clicked(int slotId, int button, ClickType clickType, Player player) {
		if (clickType != ClickType.PICKUP || button != 0 && button != 1 || slotId < 0 || slotId >= slots.size()) {
			return;
		}
		ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
		Slot slot = slots.get(slotId);
		ItemStack slotStack = slot.getItem();
		ItemStack held = getCarried();
		if (tryItemClickBehaviourOverride(player, action, slot, slotStack, held)) {
			return;
		}
		if (slotStack.isEmpty()) {
			if (!held.isEmpty()) {
				setCarried(slot.safeInsert(held, action == ClickAction.PRIMARY ? held.getCount() : 1));
			}
		} else if (slot.mayPickup(player)) {
			if (held.isEmpty()) {
				int count = action == ClickAction.PRIMARY ? slotStack.getCount() : (slotStack.getCount() + 1) / 2;
				Optional<ItemStack> taken = slot.tryRemove(count, Integer.MAX_VALUE, player);
				taken.ifPresent(stack -> {
					setCarried(stack);
					slot.onTake(player, stack);
				});
			} else if (slot.mayPlace(held)) {
				if (ItemStack.isSameItemSameComponents(slotStack, held)) {
					setCarried(slot.safeInsert(held, action == ClickAction.PRIMARY ? held.getCount() : 1));
				} else if (held.getCount() <= slot.getMaxStackSize(held)) {
					setCarried(slotStack);
					slot.setByPlayer(held);
				}
			}
		}
		slot.setChanged();
	}

	/** The held stack or the stack in the slot may take the click over (bundles, the stratagem terminal). */
	private boolean tryItemClickBehaviourOverride(Player player, ClickAction action, Slot slot, ItemStack slotStack,
			ItemStack held) {
		return held.overrideStackedOnOther(slot, action, player)
				|| slotStack.overrideOtherStackedOnMe(held, slot, action, player, createCarriedSlotAccess());
	}

	private SlotAccess createCarriedSlotAccess() {
		return new SlotAccess() {
			@Override
			public ItemStack get() {
				return getCarried();
			}

			@Override
			public boolean set(ItemStack stack) {
				setCarried(stack);
				return true;
			}
		};
	}
}
