package com.synovio.mcdivers.item;

import com.synovio.mcdivers.client.ClientHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Helldiver Field Manual: using it opens the manual, whose last spread renames the Super Destroyer. */
public class HelldiverManualItem extends Item {
    public HelldiverManualItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The screen exists only on the client; the server has nothing to do for a read.
        if (level.isClientSide()) {
            ClientHooks.openManual();
        }
        // The client returns success, which swings the arm; the server returns consume. The stack
        // comes back unchanged.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }
}
