package com.synovio.mcdivers.compat;

import com.synovio.mcdivers.Config;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Compatibility with Superb Warfare (mod id {@code superbwarfare}): its artillery indicator marks
 * targets for indicator strikes, and its explosions may stand in for our own effects.
 *
 * <p>Without the mod every answer is false or empty, and none of its classes is touched: they are
 * named only in {@link SuperbWarfareLink}, which is loaded only when the mod is.
 */
public final class SuperbWarfare {
    public static final String MOD_ID = "superbwarfare";

    private SuperbWarfare() {}

    /** Whether Superb Warfare is loaded in this game. */
    static boolean loaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /** Whether the stack is Superb Warfare's artillery indicator; cheap, as it runs every tick and frame. */
    public static boolean isIndicator(ItemStack stack) {
        // The order matters: the empty check is cheapest, and loaded() comes before any call into
        // SuperbWarfareLink, which must not be loaded without the mod.
        return !stack.isEmpty() && loaded() && SuperbWarfareLink.isIndicator(stack);
    }

    /** The block marked with this indicator; empty when nothing is marked or the stack is no indicator. */
    public static Optional<BlockPos> target(ItemStack stack) {
        // isIndicator already holds the loaded check, so the link is reached only with the mod
        // present.
        return isIndicator(stack) ? SuperbWarfareLink.target(stack) : Optional.empty();
    }

    /**
     * Draws Superb Warfare's explosion (particles, sound) for a blast of this power at pos. The
     * blast itself has already happened; this is only its look.
     *
     * @return whether Superb Warfare drew it, so our own effects are left out.
     */
    public static boolean explosion(ServerLevel level, Vec3 pos, float power) {
        if (!drawsExplosions()) {
            return false;
        }
        // Reached only when drawsExplosions holds, and that includes loaded().
        SuperbWarfareLink.explosion(level, pos, power);
        return true;
    }

    /**
     * Draws Superb Warfare's smallest explosion where a strafing round hit.
     *
     * @return whether Superb Warfare drew it, so the client leaves out its own flash.
     */
    public static boolean miniImpact(ServerLevel level, Vec3 pos) {
        if (!drawsExplosions()) {
            return false;
        }
        SuperbWarfareLink.miniImpact(level, pos);
        return true;
    }

    /** With the mod present, stratagems.superbWarfareExplosions chooses whose explosions are drawn. */
    private static boolean drawsExplosions() {
        // Until the server config is loaded, the spec's default is used instead of its value.
        return loaded() && (Config.loaded()
                ? Config.SUPERB_WARFARE_EXPLOSIONS.get() : Config.SUPERB_WARFARE_EXPLOSIONS.getDefault());
    }
}
