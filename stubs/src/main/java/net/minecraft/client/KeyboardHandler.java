// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

/** Key events of the window (GLFW's callbacks, called by a run): to the open screen first, then to the key mappings. */
public class KeyboardHandler {
	private final Minecraft minecraft;

	public KeyboardHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** action: GLFW_PRESS, GLFW_REPEAT or GLFW_RELEASE. */
	public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
		if (window != minecraft.getWindow().getWindow()) return;
		InputConstants.setKeyDown(key, action != GLFW.GLFW_RELEASE);
		Screen screen = minecraft.screen;
		if (screen != null) {
			boolean handled = action == GLFW.GLFW_RELEASE ? screen.keyReleased(key, scanCode, modifiers)
					: screen.keyPressed(key, scanCode, modifiers);
			if (handled) return;
		}
		InputConstants.Key mapped = InputConstants.getKey(key, scanCode);
		if (action == GLFW.GLFW_RELEASE) {
			KeyMapping.set(mapped, false);
		} else if (minecraft.screen == null) {
			// Only F1 is handled here; the game also acts on Escape, F2, F3 and other keys.
			if (key == GLFW.GLFW_KEY_F1) minecraft.options.hideGui = !minecraft.options.hideGui;
			KeyMapping.set(mapped, true);
			KeyMapping.click(mapped);
		}
	}

	public void charTyped(long window, int codePoint, int modifiers) {
		if (window != minecraft.getWindow().getWindow()) return;
		Screen screen = minecraft.screen;
		if (screen == null) return;
		if (Character.charCount(codePoint) == 1) {
			screen.charTyped((char) codePoint, modifiers);
		} else {
			for (char c : Character.toChars(codePoint)) screen.charTyped(c, modifiers);
		}
	}
}
