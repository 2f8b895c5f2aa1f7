// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

/** Mouse events of the window (GLFW's callbacks, called by a run): to the open screen, else to the key mappings. */
public class MouseHandler {
	private final Minecraft minecraft;
	private double xpos;
	private double ypos;
	private boolean mouseGrabbed;

	public MouseHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** action: GLFW_PRESS or GLFW_RELEASE. */
	public void onPress(long window, int button, int action, int modifiers) {
		if (window != minecraft.getWindow().getWindow()) return;
		boolean pressed = action == GLFW.GLFW_PRESS;
		GLFW.setMouseButton(button, pressed);
		Screen screen = minecraft.screen;
		if (screen == null) {
			if (!mouseGrabbed && pressed) grabMouse();
		} else {
			double x = guiX();
			double y = guiY();
			boolean handled = pressed ? screen.mouseClicked(x, y, button) : screen.mouseReleased(x, y, button);
			if (handled) return;
		}
		if (minecraft.screen == null) {
			InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
			KeyMapping.set(key, pressed);
			if (pressed) KeyMapping.click(key);
		}
	}

	/** The cursor moved to (x, y) in window pixels. */
	public void onMove(long window, double x, double y) {
		if (window != minecraft.getWindow().getWindow()) return;
		xpos = x;
		ypos = y;
	}

	public void onScroll(long window, double xOffset, double yOffset) {
		if (window != minecraft.getWindow().getWindow()) return;
		Screen screen = minecraft.screen;
		if (screen != null) screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
	}

	private double guiX() {
		Window w = minecraft.getWindow();
		return xpos * w.getGuiScaledWidth() / w.getWidth();
	}

	private double guiY() {
		Window w = minecraft.getWindow();
		return ypos * w.getGuiScaledHeight() / w.getHeight();
	}

	public double xpos() {
		return xpos;
	}

	public double ypos() {
		return ypos;
	}

	public void grabMouse() {
		// Only sets the flag; Minecraft's grabMouse also disables and centers the cursor through
		// GLFW.
		mouseGrabbed = true;
	}

	public void releaseMouse() {
		mouseGrabbed = false;
	}
}
