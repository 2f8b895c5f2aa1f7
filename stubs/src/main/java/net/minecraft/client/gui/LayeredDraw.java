// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** HUD drawing in layers; the layers themselves are kept by NeoForge's GuiLayerManager. */
public class LayeredDraw {
	public interface Layer {
		void render(GuiGraphics graphics, DeltaTracker deltaTracker);
	}
}
