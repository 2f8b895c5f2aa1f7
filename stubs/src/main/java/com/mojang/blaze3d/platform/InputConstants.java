// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

/** Key codes and keys; the key states a run presses stand in for GLFW's. */
public final class InputConstants {
	public static final int KEY_B = GLFW.GLFW_KEY_B;
	public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

	/** Keys held down now, by GLFW key code (what glfwGetKey would answer). */
	private static final Set<Integer> DOWN = new HashSet<>();

	private InputConstants() {}

	/**
	 * The window is ignored here; the host asks GLFW for that window's key state.
	 */
	public static boolean isKeyDown(long window, int key) {
		return DOWN.contains(key);
	}

	/** Stand-in for GLFW key state: set by the keyboard handler when a key goes down or up. */
	public static void setKeyDown(int key, boolean down) {
		if (down) DOWN.add(key);
		else DOWN.remove(key);
	}

	public static Key getKey(int keyCode, int scanCode) {
		return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
	}

	public enum Type {
		KEYSYM("key.keyboard"),
		SCANCODE("scancode"),
		MOUSE("key.mouse");

		private final String defaultPrefix;
		private final Map<Integer, Key> map = new HashMap<>();

		Type(String defaultPrefix) {
			this.defaultPrefix = defaultPrefix;
		}

		public Key getOrCreate(int value) {
			return map.computeIfAbsent(value, v -> new Key(defaultPrefix + "." + v, this, v));
		}
	}

	public static final class Key {
		private final String name;
		private final Type type;
		private final int value;

		Key(String name, Type type, int value) {
			this.name = name;
			this.type = type;
			this.value = value;
		}

		public Type getType() {
			return type;
		}

		public int getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
