package com.synovio.mcdivers.item;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * The mod's own data on an item stack, kept in the stack's custom data component, and whole stacks
 * saved into entity NBT.
 */
public final class ItemData {
    private ItemData() {}

    /** A copy of the stack's data, or null when it has none; changes go through {@link #update}. */
    @Nullable
    public static CompoundTag get(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // The tag is a copy, so editing it leaves the stack as it was.
        return data == null ? null : data.copyTag();
    }

    /** Changes the stack's data; a stack without data starts from an empty tag. */
    public static void update(ItemStack stack, Consumer<CompoundTag> change) {
        CompoundTag tag = get(stack);
        if (tag == null) tag = new CompoundTag();
        change.accept(tag);
        // The edited copy must be set back, or the change is lost.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Removes one key; when nothing is left the component goes too, so the stack stacks with plain ones. */
    public static void remove(ItemStack stack, String key) {
        CompoundTag tag = get(stack);
        // With nothing to remove, the stack is left as it is and no empty component is added.
        if (tag == null || !tag.contains(key)) return;
        tag.remove(key);
        if (tag.isEmpty()) {
            // An empty component would still make the stack differ from a plain one.
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /** A stack saved by {@link #saveStack}; an empty or unreadable tag reads as the empty stack. */
    public static ItemStack loadStack(Level level, CompoundTag tag) {
        // Registry access is needed to resolve item ids and components.
        return ItemStack.parseOptional(level.registryAccess(), tag);
    }

    /** The stack as NBT, the empty stack included (as an empty tag). */
    public static Tag saveStack(Level level, ItemStack stack) {
        // An empty stack saves as an empty tag, which loadStack reads back as empty.
        return stack.saveOptional(level.registryAccess());
    }
}
