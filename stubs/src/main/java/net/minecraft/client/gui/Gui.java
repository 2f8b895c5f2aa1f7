// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.GuiLayerManager;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** The in-game HUD: its layers, the game's own first, the mods' placed among them. */
public class Gui {
	private static final ResourceLocation CROSSHAIR_SPRITE =
			ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/sprites/hud/crosshair.png");
	private static final ResourceLocation HOTBAR_SPRITE =
			ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/sprites/hud/hotbar.png");

	private final Minecraft minecraft;
	private final GuiLayerManager layers = new GuiLayerManager();

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
		// Only the crosshair and hotbar layers are added here, while the game's HUD adds many
		// more, such as chat and health.
		layers.add(VanillaGuiLayers.CROSSHAIR, this::renderCrosshair);
		layers.add(VanillaGuiLayers.HOTBAR, this::renderHotbar);
	}

	public GuiLayerManager layers() {
		return layers;
	}

	public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
		layers.render(graphics, deltaTracker);
	}

	private void renderCrosshair(GuiGraphics graphics, DeltaTracker deltaTracker) {
		if (minecraft.options.hideGui || !minecraft.options.getCameraType().isFirstPerson()) return;
		graphics.blit(CROSSHAIR_SPRITE, (graphics.guiWidth() - 15) / 2, (graphics.guiHeight() - 15) / 2, 0.0F, 0.0F, 15, 15, 15, 15);
	}

	private void renderHotbar(GuiGraphics graphics, DeltaTracker deltaTracker) {
		if (minecraft.options.hideGui || minecraft.player == null || minecraft.player.isSpectator()) return;
		graphics.blit(HOTBAR_SPRITE, graphics.guiWidth() / 2 - 91, graphics.guiHeight() - 22, 0.0F, 0.0F, 182, 22, 182, 22);
	}
}
