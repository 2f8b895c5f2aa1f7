// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

/** Holds the main camera the frame is drawn from. */
public class GameRenderer {
	private final Minecraft minecraft;
	private final Camera mainCamera = new Camera();

	public GameRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public Camera getMainCamera() {
		return mainCamera;
	}
}
