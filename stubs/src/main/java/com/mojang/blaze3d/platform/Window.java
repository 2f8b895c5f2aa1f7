// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.blaze3d.platform;

/** The game window: a size and a GUI scale, no native window behind it. */
public final class Window {
	private final long handle;
	private int width;
	private int height;
	/**
	 * Fixed at 2 here; the host sets it from the GUI scale option.
	 */
	private double guiScale = 2.0;

	public Window(long handle, int width, int height) {
		this.handle = handle;
		this.width = width;
		this.height = height;
	}

	/** The GLFW handle; 0 here, as no native window exists. */
	public long getWindow() {
		return handle;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getGuiScaledWidth() {
		return (int) Math.ceil(width / guiScale);
	}

	public int getGuiScaledHeight() {
		return (int) Math.ceil(height / guiScale);
	}
}
