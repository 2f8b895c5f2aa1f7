package com.synovio.mcdivers.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.synovio.mcdivers.compat.SuperbWarfare;
import com.synovio.mcdivers.network.ArmStratagemPacket;
import com.synovio.mcdivers.platform.Network;
import com.synovio.mcdivers.platform.PlayerData;
import com.synovio.mcdivers.registry.ModSounds;
import com.synovio.mcdivers.stratagem.Arrow;
import com.synovio.mcdivers.stratagem.CallSource;
import com.synovio.mcdivers.stratagem.Stratagem;
import com.synovio.mcdivers.stratagem.StratagemData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * Arrow-sequence input: press the four arrow keys to enter a stratagem's code.
 * Only active while a call source is in use, so the keys are inert everywhere
 * else. A key that matches no code plays the error sound and clears the input.
 */
public final class StratagemInput {

    private StratagemInput() {}

    public static final String CATEGORY = "key.category.mcdivers.stratagems";

    /**
     * Default bindings are the arrow keys, rebindable under the stratagem category.
     */
    public static final KeyMapping UP = key("up", GLFW.GLFW_KEY_UP);
    public static final KeyMapping DOWN = key("down", GLFW.GLFW_KEY_DOWN);
    public static final KeyMapping LEFT = key("left", GLFW.GLFW_KEY_LEFT);
    public static final KeyMapping RIGHT = key("right", GLFW.GLFW_KEY_RIGHT);

    /** Ticks a local arm waits for the server to confirm it before it is dropped. */
    private static final int CONFIRM_TIMEOUT = 10;

    private static final List<Arrow> buffer = new ArrayList<>();
    /** The stratagem armed locally, standing between code entry and the throw. */
    @Nullable private static Stratagem localArmed;
    private static int armedAge;
    private static boolean wasUsing;
    private static int errorFlashTicks;

    private static KeyMapping key(String name, int keyCode) {
        // IN_GAME: these double as menu navigation, so they only act mid-game.
        return new KeyMapping("key.mcdivers.arrow_" + name,
                KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM, keyCode, CATEGORY);
    }

    public static List<Arrow> buffer() {
        // Returns the live list, not a copy; callers should only read it.
        return buffer;
    }

    public static @Nullable Stratagem armed() {
        return localArmed;
    }

    public static boolean errorFlash() {
        return errorFlashTicks > 0;
    }

    /** The active call source this tick, or null when input and HUD stand down. */
    @Nullable
    public static CallSource activeSource(@Nullable LocalPlayer player) {
        // Input and HUD are live only while the player is using an item.
        if (player == null || !player.isUsingItem()) return null;
        CallSource source = CallSource.of(player);
        // Indicator sources only count while the Superb Warfare indicator is in use.
        return source != null && (!source.indicator() || SuperbWarfare.isIndicator(player.getUseItem()))
                ? source : null;
    }

    /** Per-tick update: track use, consume arrow-key presses, expire stale arms. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        // Counts down even with no active source, so the flash always expires.
        if (errorFlashTicks > 0) errorFlashTicks--;

        CallSource source = activeSource(player);
        if (source == null) {
            if (wasUsing) reset(); // use released (or source removed) → drop the buffer
            wasUsing = false;
            // Drain the presses so they don't pile up while no source is active.
            for (KeyMapping key : new KeyMapping[]{UP, DOWN, LEFT, RIGHT}) {
                // Presses made without a source are discarded so they never replay when a hold
                // begins.
                while (key.consumeClick()) { /* no call source right now */ }
            }
            return;
        }
        if (!wasUsing) {
            reset(); // fresh use: no stale arm from before the hold began
            wasUsing = true;
        }
        StratagemData data = PlayerData.stratagemData(player);

        // Drop the local arm if the server hasn't confirmed it in time.
        if (localArmed != null && ++armedAge > CONFIRM_TIMEOUT && data.armed() != localArmed) {
            reset();
        }

        handle(UP, Arrow.UP, player, source, data);
        handle(DOWN, Arrow.DOWN, player, source, data);
        handle(LEFT, Arrow.LEFT, player, source, data);
        handle(RIGHT, Arrow.RIGHT, player, source, data);
    }

    private static void handle(KeyMapping key, Arrow arrow, LocalPlayer player,
                               CallSource source, StratagemData data) {
        // Handles every press queued this tick, in order.
        while (key.consumeClick()) {
            // Presses while armed are consumed but ignored, so they cannot start a new code.
            if (localArmed != null) continue; // already armed — wait for throw/cancel
            buffer.add(arrow);

            Stratagem complete = null;
            boolean anyPrefix = false;
            for (Stratagem s : source.stratagems()) {
                if (matchesPrefix(s)) {
                    anyPrefix = true;
                    // Of several full-length matches, the last one in list order wins.
                    if (s.code().size() == buffer.size()) complete = s;
                }
            }
            if (!anyPrefix) {
                fail(player);
            } else if (complete != null) {
                complete(player, source, data, complete);
            } else {
                player.playSound(ModSounds.TERMINAL_INPUT.get(),
                        0.5f, 1.0f + 0.08f * buffer.size());
            }
        }
    }

    private static void complete(LocalPlayer player, CallSource source,
                                 StratagemData data, Stratagem stratagem) {
        // Creative sources skip the readiness check.
        if (!source.creative()) {
            StratagemData.Status status = data.status(stratagem, player.level().getGameTime());
            if (!status.ready()) {
                fail(player); // not ready: cooling down, rearming or unavailable
                return;
            }
        }
        Network.sendToServer(new ArmStratagemPacket(stratagem));
        player.playSound(ModSounds.TERMINAL_READY.get(), 0.7f, 1f);
        // Instant stratagems leave nothing armed locally; the buffer clears for the next code.
        buffer.clear();
        if (!stratagem.isInstant()) {
            // Non-instant stratagems stay armed locally until thrown or dropped.
            localArmed = stratagem;
            armedAge = 0;
        }
    }

    private static void fail(LocalPlayer player) {
        player.playSound(ModSounds.TERMINAL_ERROR.get(), 0.6f, 1f);
        buffer.clear();
        errorFlashTicks = 6;
    }

    /** True if {@code stratagem}'s code starts with the current buffer. */
    public static boolean matchesPrefix(Stratagem stratagem) {
        List<Arrow> code = stratagem.code();
        // A buffer longer than the code can never be its prefix.
        if (buffer.size() > code.size()) return false;
        for (int i = 0; i < buffer.size(); i++) {
            if (code.get(i) != buffer.get(i)) return false;
        }
        return true;
    }

    /** Clears the typed input and any local arm. */
    private static void reset() {
        buffer.clear();
        localArmed = null;
        armedAge = 0;
    }
}
