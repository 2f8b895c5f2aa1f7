package com.synovio.mcdivers;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerPlayer;

import org.lwjgl.glfw.GLFW;

/** Plays the host's input as a player does (a mouse click, a key tap) and brings a second player in without a client. */
public final class HostPlay {
    private HostPlay() {
    }

    /** One click of a mouse button: pressed for a tick, then let go for a tick. */
    public static void click(GameHost host, int button) {
        long window = host.client.getWindow().getWindow();
        host.client.mouseHandler.onPress(window, button, GLFW.GLFW_PRESS, 0);
        host.tick();
        host.client.mouseHandler.onPress(window, button, GLFW.GLFW_RELEASE, 0);
        host.tick();
    }

    /** Presses the mapping's key (the client ticks with it down); let go with {@link #release}. */
    public static void press(GameHost host, KeyMapping key) {
        host.client.keyboardHandler.keyPress(host.client.getWindow().getWindow(), key.getKey().getValue(), 0, GLFW.GLFW_PRESS, 0);
    }

    public static void release(GameHost host, KeyMapping key) {
        host.client.keyboardHandler.keyPress(host.client.getWindow().getWindow(), key.getKey().getValue(), 0, GLFW.GLFW_RELEASE, 0);
    }

    /** A key tapped between two ticks, then one tick. */
    public static void tap(GameHost host, KeyMapping key) {
        press(host, key);
        release(host, key);
        host.tick();
    }

    /** Another player logs in (server side only: the one client stays the host's) and stands at (x, z). */
    public static ServerPlayer join(GameHost host, String name, double x, double z, float yaw) {
        ServerPlayer other = new ServerPlayer(host.server, host.server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        host.server.getPlayerList().placeNewPlayer(other);
        other.moveTo(x, 65.0, z, yaw, 0.0F);
        return other;
    }
}
