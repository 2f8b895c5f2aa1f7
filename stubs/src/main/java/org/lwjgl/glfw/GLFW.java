// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

/** GLFW's key and button codes, and the mouse buttons held down now (the window's state that the mouse handler is told). */
public final class GLFW {
	public static final int GLFW_RELEASE = 0;
	public static final int GLFW_PRESS = 1;

	public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
	public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;
	public static final int GLFW_MOUSE_BUTTON_MIDDLE = 2;

	public static final int GLFW_KEY_SPACE = 32;
	public static final int GLFW_KEY_1 = 49;
	public static final int GLFW_KEY_A = 65;
	public static final int GLFW_KEY_B = 66;
	public static final int GLFW_KEY_D = 68;
	public static final int GLFW_KEY_E = 69;
	public static final int GLFW_KEY_Q = 81;
	public static final int GLFW_KEY_S = 83;
	public static final int GLFW_KEY_T = 84;
	public static final int GLFW_KEY_W = 87;
	public static final int GLFW_KEY_ESCAPE = 256;
	public static final int GLFW_KEY_ENTER = 257;
	public static final int GLFW_KEY_BACKSPACE = 259;
	public static final int GLFW_KEY_DELETE = 261;
	public static final int GLFW_KEY_RIGHT = 262;
	public static final int GLFW_KEY_LEFT = 263;
	public static final int GLFW_KEY_DOWN = 264;
	public static final int GLFW_KEY_UP = 265;
	public static final int GLFW_KEY_PAGE_UP = 266;
	public static final int GLFW_KEY_PAGE_DOWN = 267;
	public static final int GLFW_KEY_HOME = 268;
	public static final int GLFW_KEY_END = 269;
	public static final int GLFW_KEY_F1 = 290;
	public static final int GLFW_KEY_F5 = 294;
	public static final int GLFW_KEY_KP_ENTER = 335;
	public static final int GLFW_KEY_LEFT_SHIFT = 340;
	public static final int GLFW_KEY_LEFT_CONTROL = 341;

	private static final Set<Integer> MOUSE_DOWN = new HashSet<>();

	private GLFW() {}

	/** GLFW_PRESS while the button is held down, else GLFW_RELEASE. */
	public static int glfwGetMouseButton(long window, int button) {
		// The window argument is ignored and one shared set answers for every window, whereas GLFW
		// queries the given window's state.
		return MOUSE_DOWN.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
	}

	/** Stand-in for the window's button state: set by the mouse handler when a button goes down or up. */
	public static void setMouseButton(int button, boolean down) {
		if (down) MOUSE_DOWN.add(button);
		else MOUSE_DOWN.remove(button);
	}
}
