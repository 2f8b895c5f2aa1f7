package com.synovio.mcdivers;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerPlayer;

import org.lwjgl.glfw.GLFW;

/** Plays the host's input as a player does (the key or button a mapping is bound to) and brings a second player in without a client. */
public final class HostPlay {
    private HostPlay() {
    }

    /** Presses the key or mouse button the mapping is bound to now (the client ticks with it down); let go with {@link #release}. */
    public static void press(GameHost host, KeyMapping key) {
        input(host, key, GLFW.GLFW_PRESS);
    }

    public static void release(GameHost host, KeyMapping key) {
        input(host, key, GLFW.GLFW_RELEASE);
    }

    /**
     * A mapping bound to a mouse button goes to the mouse handler as a button code. Every other
     * mapping goes to the keyboard handler as a key code, with scancode 0 and no modifiers.
     */
    private static void input(GameHost host, KeyMapping key, int action) {
        long window = host.client.getWindow().getWindow();
        if (key.getKey().getType() == InputConstants.Type.MOUSE) {
            host.client.mouseHandler.onPress(window, key.getKey().getValue(), action, 0);
        } else {
            host.client.keyboardHandler.keyPress(window, key.getKey().getValue(), 0, action, 0);
        }
    }

    /** One click of a mouse button: pressed for a tick, then let go for a tick. */
    public static void click(GameHost host, int button) {
        long window = host.client.getWindow().getWindow();
        host.client.mouseHandler.onPress(window, button, GLFW.GLFW_PRESS, 0);
        host.tick();
        host.client.mouseHandler.onPress(window, button, GLFW.GLFW_RELEASE, 0);
        host.tick();
    }

    /** One press of the mapping's key or button: down for a tick, then let go for a tick. */
    public static void click(GameHost host, KeyMapping key) {
        press(host, key);
        host.tick();
        release(host, key);
        host.tick();
    }

    /** A key tapped between two ticks, then one tick. */
    public static void tap(GameHost host, KeyMapping key) {
        // Press and release both land before the same tick, so the press counts even though the
        // key is up again when the tick runs.
        press(host, key);
        release(host, key);
        host.tick();
    }

    /** Another player logs in (server side only: the one client stays the host's) and stands at (x, z). */
    public static ServerPlayer join(GameHost host, String name, double x, double z, float yaw) {
        ServerPlayer other = new ServerPlayer(host.server, host.server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        host.server.getPlayerList().placeNewPlayer(other);
        // Every joined player stands at height 65; only x, z and yaw come from the caller.
        other.moveTo(x, 65.0, z, yaw, 0.0F);
        return other;
    }
}
