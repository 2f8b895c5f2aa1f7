package com.synovio.mcdivers.item;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Resupply pack for the Guard Dog. */
public class GuardDogBackpackItem extends Item implements Equipable {
    /** Item data key for the rounds left in the pack. */
    public static final String TAG_AMMO = "Ammo";

    private static final int BAR_COLOR = 0x3DB0FF;

    public GuardDogBackpackItem(Properties properties) {
        super(properties);
    }

    /** A full pack. */
    public static ItemStack full() {
        ItemStack stack = new ItemStack(ModItems.GUARD_DOG_BACKPACK.get());
        setAmmo(stack, capacity());
        return stack;
    }

    /** Rounds in one magazine. */
    public static int magazineSize() {
        // The built-in defaults are used until the config has loaded.
        return Config.loaded() ? Config.GUARD_DOG_MAGAZINE_SIZE.get() : 30;
    }

    /** Total rounds in a full pack. */
    public static int capacity() {
        return magazineSize() * (Config.loaded() ? Config.GUARD_DOG_MAGAZINES.get() : 8);
    }

    public static int ammo(ItemStack stack) {
        CompoundTag tag = ItemData.get(stack);
        // A pack with no ammo tag counts as full; negative stored values read as 0.
        return tag != null && tag.contains(TAG_AMMO) ? Math.max(0, tag.getInt(TAG_AMMO)) : capacity();
    }

    public static void setAmmo(ItemStack stack, int ammo) {
        // Negative amounts are stored as 0.
        ItemData.update(stack, tag -> tag.putInt(TAG_AMMO, Math.max(0, ammo)));
    }

    /**
     * Magazines covered by the reserve, rounded up — a partly filled magazine still counts.
     */
    public static int magazines(int ammo) {
        int size = magazineSize();
        // Ceiling division: with size 30, 31 rounds gives 2 magazines and 30 gives 1.
        return (ammo + size - 1) / size;
    }

    /**
     * Rounds in the current, possibly partial, magazine given the total reserve. Zero only when the
     * whole pack is dry.
     */
    public static int roundsInMagazine(int ammo) {
        // Keeps a full magazine from showing 0: with size 30, 60 gives 30 and 31 gives 1.
        return ammo <= 0 ? 0 : (ammo - 1) % magazineSize() + 1;
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.CHEST;
    }

    @Override
    public Holder<SoundEvent> getEquipSound() {
        return SoundEvents.ARMOR_EQUIP_GENERIC;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar is shown only once some rounds are spent.
        return ammo(stack) < capacity();
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Width runs from 0 to 13; with 120 of 240 rounds it is 7 (6.5 rounded up).
        return Math.round(13.0F * Mth.clamp((float) ammo(stack) / capacity(), 0.0F, 1.0F));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return BAR_COLOR;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int ammo = ammo(stack);
        // The total count of magazines, not the number left.
        int magazines = capacity() / magazineSize();

        // Magazines left out of the total, then rounds in the current magazine out of its size.
        tooltip.add(Component.translatable("item.mcdivers.guard_dog_backpack.ammo",
                magazines(ammo), magazines, roundsInMagazine(ammo), magazineSize())
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.mcdivers.guard_dog_backpack.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
