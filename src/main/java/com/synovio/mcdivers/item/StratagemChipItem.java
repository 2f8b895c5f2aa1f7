/*
 * Ties an item to one Stratagem, fixed when the item is constructed. The terminal reads it through
 * stratagem() when the chip is clicked onto it. The tooltip shows the chip's category, its input
 * code and a usage hint.
 */
package com.synovio.mcdivers.item;

import com.synovio.mcdivers.stratagem.Stratagem;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A stratagem chip: slot it into a terminal, pull it out to slot another. */
public class StratagemChipItem extends Item {
    private final Stratagem stratagem;

    public StratagemChipItem(Properties properties, Stratagem stratagem) {
        super(properties);
        this.stratagem = stratagem;
    }

    public Stratagem stratagem() {
        return stratagem;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The key is built from the category's enum name, lowercased with Locale.ROOT so it is the
        // same whatever the system locale.
        tooltip.add(Component.translatable("stratagem.mcdivers.category."
                        + stratagem.category().name().toLowerCase(Locale.ROOT))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal(stratagem.codeString()).withStyle(ChatFormatting.YELLOW));
        tooltip.add(Component.translatable("item.mcdivers.stratagem_chip.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
