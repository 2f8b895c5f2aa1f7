/*
 * Implements a held item that calls stratagems from chips stored on the stack as an ordered list
 * of string ids in item data. Right-clicking in the inventory inserts chips and pops them back
 * off, last in, first out. use clears the player's armed stratagem on the server and starts a held
 * use. releaseUsing passes the stack and this item to StratagemService.throwArmed.
 * availableStratagems resolves the stored ids, or every stratagem that has a chip for the creative
 * variant, and appends the eagle rearm when needed.
 */
package com.synovio.mcdivers.item;

import com.synovio.mcdivers.registry.ModItems;
import com.synovio.mcdivers.registry.ModSounds;
import com.synovio.mcdivers.stratagem.Stratagem;
import com.synovio.mcdivers.stratagem.StratagemService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * The stratagem terminal. Hold use to enter a stratagem; releasing throws the armed one.
 *
 * Chips are installed by right-clicking a chip onto the terminal in the inventory, and removed by
 * right-clicking the terminal with an empty cursor.
 */
public class StratagemTerminalItem extends Item {
    /** Chip slots of a non-creative terminal; the creative one offers every chip stratagem. */
    public static final int MAX_CHIPS = 4;
    /**
     * 72000 ticks is an hour of holding, so in practice the use ends only when the key is
     * released.
     */
    private static final int USE_DURATION = 72000;
    private static final String TAG_INSTALLED = "InstalledStratagems";
    /**
     * A creative terminal ignores stored chips and refuses chip clicks.
     */
    private final boolean creative;

    public StratagemTerminalItem(Properties properties, boolean creative) {
        super(properties);
        this.creative = creative;
    }

    public boolean isCreative() {
        return creative;
    }

    /** What this terminal can call; the eagle rearm is added when an installed stratagem uses it. */
    public List<Stratagem> availableStratagems(ItemStack stack) {
        List<Stratagem> result = new ArrayList<>();
        // Creative terminals offer every stratagem for which hasChip is true, and their installed
        // list is never read.
        if (creative) {
            for (Stratagem s : Stratagem.values()) {
                if (s.hasChip()) {
                    result.add(s);
                }
            }
            return result;
        }

        boolean hasEagle = false;
        for (Stratagem s : installed(stack)) {
            result.add(s);
            // Accumulated across all installed stratagems, so the rearm is appended once however
            // many of them use an eagle.
            hasEagle |= s.usesEagleRearm();
        }

        // Any installed stratagem that uses an eagle makes the rearm available too.
        if (hasEagle) {
            result.add(Stratagem.EAGLE_REARM);
        }

        return result;
    }

    /** The stratagems installed in this terminal, in order. */
    public static List<Stratagem> installed(ItemStack stack) {
        List<Stratagem> result = new ArrayList<>();
        for (String id : installedIds(stack)) {
            // Ids that no longer resolve are skipped here but stay in item data. They still occupy
            // one of the MAX_CHIPS slots and are popped by a removal click.
            Stratagem s = Stratagem.byId(id);
            if (s != null) {
                result.add(s);
            }
        }
        return result;
    }

    private static List<String> installedIds(ItemStack stack) {
        List<String> ids = new ArrayList<>();
        CompoundTag tag = ItemData.get(stack);
        // A stack with no item data yields an empty list.
        if (tag != null) {
            ListTag list = tag.getList(TAG_INSTALLED, Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                ids.add(list.getString(i));
            }
        }

        return ids;
    }

    private static void setInstalledIds(ItemStack stack, List<String> ids) {
        // An emptied list removes the key instead of storing an empty list.
        if (ids.isEmpty()) {
            ItemData.remove(stack, TAG_INSTALLED);
            return;
        }

        ListTag list = new ListTag();
        for (String id : ids) {
            list.add(StringTag.valueOf(id));
        }

        ItemData.update(stack, tag -> tag.put(TAG_INSTALLED, list));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Start each use with nothing armed.
        if (player instanceof ServerPlayer serverPlayer) {
            // Clearing happens before the use starts, so a stratagem armed in an earlier hold
            // cannot be thrown by this one.
            StratagemService.clearArmed(serverPlayer);
        }

        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Held until the use key is released.
        return USE_DURATION;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) {
        // Only the server throws; the time left on the use is ignored.
        if (entity instanceof ServerPlayer player) {
            StratagemService.throwArmed(player, stack, this);
        }
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack self, ItemStack other, Slot slot, ClickAction clickAction,
                                            Player player, SlotAccess carriedItem) {
        // Returning false hands the click back to vanilla. This happens for creative terminals,
        // left clicks, stacks of more than one terminal (so one edit never covers several items)
        // and slots the player may not modify.
        if (creative || clickAction != ClickAction.SECONDARY || self.getCount() != 1
                || !slot.allowModification(player)) {
            return false;
        }

        List<String> ids = installedIds(self);
        if (other.isEmpty()) {
            // With nothing installed, an empty cursor falls through to the normal click handling.
            if (ids.isEmpty()) {
                return false;
            }

            // Right-click with empty hand removes the most recently inserted chip (top of stack).
            Stratagem removed = Stratagem.byId(ids.remove(ids.size() - 1));
            setInstalledIds(self, ids);
            // The cursor is empty in this branch, so setting it loses nothing. An id that does not
            // resolve, or a stratagem without a chip, is removed without returning an item.
            if (removed != null && removed.hasChip()) {
                carriedItem.set(new ItemStack(ModItems.chip(removed)));
            }

            player.playSound(ModSounds.CHIP_REMOVE.get(), 0.8F, 1.0F);
            broadcastChanges(player);
            return true;
        }

        if (!(other.getItem() instanceof StratagemChipItem chip)) {
            return false;
        }

        // A full terminal or a duplicate id plays the error sound. Returning true consumes the
        // click, so the chip stays on the cursor.
        if (ids.size() >= MAX_CHIPS || ids.contains(chip.stratagem().id())) {
            player.playSound(ModSounds.TERMINAL_ERROR.get(), 0.8F, 1.0F);
            return true;
        }

        // The new id goes to the end, so it is the first one a removal click takes back. One chip
        // is taken from the cursor stack.
        ids.add(chip.stratagem().id());
        setInstalledIds(self, ids);
        other.shrink(1);
        player.playSound(ModSounds.CHIP_INSERT.get(), 0.8F, 1.0F);
        broadcastChanges(player);
        return true;
    }

    /** Tell the player's inventory view to refresh so the chip count updates immediately. */
    private static void broadcastChanges(Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null) {
            // Marks the player's inventory as changed in the open menu so the slot contents
            // refresh right away.
            menu.slotsChanged(player.getInventory());
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (creative) {
            tooltip.add(Component.translatable("item.mcdivers.creative_stratagem_terminal.desc")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        } else {
            List<Stratagem> installed = installed(stack);
            // The count uses resolved stratagems, so a stored id that no longer resolves is not
            // counted here, though it still occupies a slot.
            tooltip.add(Component.translatable("item.mcdivers.stratagem_terminal.chips", installed.size(), MAX_CHIPS)
                    .withStyle(ChatFormatting.GRAY));
            for (Stratagem s : installed) {
                tooltip.add(Component.literal(" • ").append(Component.translatable(s.translationKey()))
                        .append(" " + s.codeString()).withStyle(ChatFormatting.YELLOW));
            }

            tooltip.add(Component.translatable("item.mcdivers.stratagem_terminal.hint_chips")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }

        tooltip.add(Component.translatable("item.mcdivers.stratagem_terminal.hint_use")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
