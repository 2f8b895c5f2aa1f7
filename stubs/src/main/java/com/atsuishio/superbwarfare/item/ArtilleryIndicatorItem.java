// Stand-in of the Superb Warfare mod for the project's tests and start.
package com.atsuishio.superbwarfare.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * The artillery indicator: looked through like a spyglass, main hand only. The block marked with
 * it (Superb Warfare's MARK key: the block looked at) is its firing target, kept in the stack.
 */
public class ArtilleryIndicatorItem extends Item {
	private static final String TAG = "FiringParameters";

	public ArtilleryIndicatorItem() {
		super(new Item.Properties().stacksTo(1));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (hand != InteractionHand.MAIN_HAND) {
			return InteractionResultHolder.fail(stack);
		}
		player.startUsingItem(hand);
		return InteractionResultHolder.consume(stack);
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return 72000;
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return UseAnim.SPYGLASS;
	}

	/** The marked block, or null when none has been marked. */
	@Nullable
	public static BlockPos getTarget(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null || !data.contains(TAG)) {
			return null;
		}
		CompoundTag target = data.copyTag().getCompound(TAG);
		return new BlockPos(target.getInt("X"), target.getInt("Y"), target.getInt("Z"));
	}

	/** What the MARK key stores. */
	public static void setTarget(ItemStack stack, BlockPos pos) {
		CompoundTag target = new CompoundTag();
		target.putInt("X", pos.getX());
		target.putInt("Y", pos.getY());
		target.putInt("Z", pos.getZ());
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(TAG, target));
	}
}
