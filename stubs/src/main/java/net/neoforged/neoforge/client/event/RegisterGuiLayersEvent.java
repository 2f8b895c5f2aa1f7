// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

/** Mods place their HUD layers among the game's, bottom to top. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
	private final List<GuiLayerManager.NamedLayer> layers;

	public RegisterGuiLayersEvent(List<GuiLayerManager.NamedLayer> layers) {
		this.layers = layers;
	}

	/**
	 * NeoForge's event also offers registerBelow, registerAboveAll, replaceLayer and wrapLayer;
	 * this stub has only these two placements.
	 */
	public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
		insert(0, id, layer);
	}

	public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
		insert(indexOf(other) + 1, id, layer);
	}

	private int indexOf(ResourceLocation id) {
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i).name().equals(id)) return i;
		}
		throw new IllegalArgumentException("Attempted to order against an unregistered layer " + id);
	}

	private void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
		for (GuiLayerManager.NamedLayer existing : layers) {
			if (existing.name().equals(id)) throw new IllegalArgumentException("Layer already registered: " + id);
		}
		layers.add(index, new GuiLayerManager.NamedLayer(id, layer));
	}
}
