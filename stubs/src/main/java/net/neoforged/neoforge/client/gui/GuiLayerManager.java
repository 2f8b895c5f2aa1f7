// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

/** The HUD's named layers, bottom to top; mods add theirs through RegisterGuiLayersEvent. */
public class GuiLayerManager {
	private final List<NamedLayer> layers = new ArrayList<>();

	public GuiLayerManager add(ResourceLocation name, LayeredDraw.Layer layer) {
		layers.add(new NamedLayer(name, layer));
		return this;
	}

	/** The list RegisterGuiLayersEvent orders the mods' layers into. */
	public List<NamedLayer> layers() {
		return layers;
	}

	public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
		// Unlike NeoForge, this posts no RenderGuiLayerEvent around each layer.
		for (NamedLayer layer : layers) {
			graphics.pose().pushPose();
			layer.layer().render(graphics, deltaTracker);
			graphics.pose().popPose();
		}
	}

	public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {}
}
