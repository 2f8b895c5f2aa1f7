package com.synovio.mcdivers.stratagem;

import com.synovio.mcdivers.compat.SuperbWarfare;
import com.synovio.mcdivers.item.StratagemTerminalItem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Where an in-progress call comes from.
 *
 * <p>Two ways to call: use a terminal (all of its stratagems), or hold an
 * indicator in the main hand, which calls in only <em>indicator</em> strikes
 * (Orbital, Eagle and Eagle Rearm).
 *
 * <p>When the indicator is the trigger, the source terminal is a
 * {@link StratagemTerminalItem} found in the player's inventory, preferring the
 * creative terminal. A player with an indicator in hand but no terminal that
 * offers an indicator strike has no source.
 */
public record CallSource(ItemStack terminalStack, StratagemTerminalItem terminal, boolean indicator) {

    /** The terminal in use, else an inventory terminal paired with the held indicator, else null. */
    @Nullable
    public static CallSource of(Player player) {
        // Terminal in use: all stratagems.
        ItemStack using = player.getUseItem();
        // Only an active use counts; merely holding a terminal does not make it the source, and
        // such a source is never filtered to indicator strikes.
        if (player.isUsingItem() && using.getItem() instanceof StratagemTerminalItem term) {
            return new CallSource(using, term, false);
        }
        // Indicator in hand: need a terminal in inventory to supply the stratagems.
        // Prefer the creative terminal.
        if (!SuperbWarfare.isIndicator(player.getMainHandItem())) return null;
        CallSource best = null;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof StratagemTerminalItem term) {
                CallSource src = new CallSource(stack, term, true);
                // A creative terminal wins at once, even if an earlier slot already set best, and
                // is returned without checking that it offers any strike.
                if (term.isCreative()) return src;
                // Keeps the first non-creative terminal with at least one indicator strike; later
                // ones cannot replace it, and one offering none is skipped.
                if (best == null && !src.stratagems().isEmpty()) best = src;
            }
        }
        // Null when no terminal in the inventory qualifies, so callers must handle a held
        // indicator with no source.
        return best;
    }

    /** Whether a stratagem can be called with an indicator: Orbital and Eagle strikes plus Eagle Rearm. */
    public static boolean forIndicator(Stratagem stratagem) {
        return stratagem.category() == Stratagem.Category.ORBITAL
                || stratagem.category() == Stratagem.Category.EAGLE
                || stratagem == Stratagem.EAGLE_REARM;
    }

    /** The stratagems this source offers (filtered to indicator strikes when called by indicator). */
    public List<Stratagem> stratagems() {
        // The filtered list is always a new list, while the unfiltered case returns whatever the
        // terminal returned.
        List<Stratagem> all = terminal.availableStratagems(terminalStack);
        if (!indicator) return all;
        List<Stratagem> strikes = new ArrayList<>();
        for (Stratagem s : all) {
            if (forIndicator(s)) strikes.add(s);
        }
        return strikes;
    }

    /** Whether the source terminal is the creative one. */
    public boolean creative() {
        return terminal.isCreative();
    }
}
