package com.synovio.mcdivers.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.synovio.mcdivers.compat.SuperbWarfare;
import com.synovio.mcdivers.network.IndicatorStrikePacket;
import com.synovio.mcdivers.platform.Network;
import com.synovio.mcdivers.platform.PlayerData;
import com.synovio.mcdivers.stratagem.CallSource;
import com.synovio.mcdivers.stratagem.Stratagem;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;

/**
 * Indicator fire loop: while a stratagem callable from an indicator is armed, an indicator is in
 * the main hand and the fire key is held, asks the server once to strike after a short hold.
 */
public final class IndicatorStrike {
    @Nullable
    private static KeyMapping fireKey;
    private static int held;
    private static boolean sent;

    private IndicatorStrike() {
    }

    /** Per-tick update of the hold counter. */
    public static void tick() {
        var mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        Stratagem armed = player == null ? null : PlayerData.stratagemData(player).armed();
        // Any broken condition resets the hold, so releasing the key, switching items or disarming
        // starts the count over and allows another send.
        if (player == null || armed == null || !CallSource.forIndicator(armed)
                || !SuperbWarfare.isIndicator(player.getMainHandItem()) || !fireHeld(mc)) {
            held = 0;
            sent = false;
            return;
        }
        // Fire once after the key has been held for 19 ticks.
        if (++held >= 19 && !sent) {
            Network.sendToServer(new IndicatorStrikePacket());
            sent = true;
        }
    }

    private static boolean fireHeld(Minecraft mc) {
        // While any screen is open the key counts as released, so typing in chat never fires.
        if (mc.screen != null) {
            return false;
        }
        var key = fireKey(mc).getKey();
        long window = mc.getWindow().getWindow();
        // The raw window state is polled instead of the mapping's click state, so a hold registers
        // even if other handlers consume the press.
        return switch (key.getType()) {
            case MOUSE -> GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
            case KEYSYM -> InputConstants.isKeyDown(window, key.getValue());
            default -> false;
        };
    }

    /** Superb Warfare's fire key if registered, otherwise the attack key. */
    private static KeyMapping fireKey(Minecraft mc) {
        // The key is looked up once and then cached. If several mappings share the name, the last
        // one wins.
        if (fireKey == null) {
            fireKey = mc.options.keyAttack;
            for (var key : mc.options.keyMappings) {
                if ("key.superbwarfare.fire".equals(key.getName())) {
                    fireKey = key;
                }
            }
        }
        return fireKey;
    }
}
