// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/** A screen: sized by init, then rendered, clicked and typed into while it is Minecraft's screen. */
public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
	public static final ResourceLocation MENU_BACKGROUND =
			ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/menu_background.png");
	public static final ResourceLocation INWORLD_MENU_BACKGROUND =
			ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/inworld_menu_background.png");

	protected final Component title;
	private final List<GuiEventListener> children = new ArrayList<>();
	public final List<Renderable> renderables = new ArrayList<>();
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		renderBackground(graphics, mouseX, mouseY, partialTick);
		for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
	}

	/** The menu background; in a world it is the in-world one over the (blurred) game. */
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Draws only the tiled menu texture; Minecraft also draws the title panorama when there is
		// no level and blurs what lies behind.
		ResourceLocation texture = minecraft.level == null ? MENU_BACKGROUND : INWORLD_MENU_BACKGROUND;
		graphics.blit(texture, 0, 0, 0.0F, 0.0F, width, height, 32, 32);
	}

	public void renderTransparentBackground(GuiGraphics graphics) {
		graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		// Every other key goes straight to the focused child; Minecraft first moves focus on Tab
		// and the arrow keys.
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public void onClose() {
		minecraft.setScreen(null);
	}

	protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
		renderables.add(widget);
		children.add(widget);
		return widget;
	}

	protected <T extends Renderable> T addRenderableOnly(T renderable) {
		renderables.add(renderable);
		return renderable;
	}

	protected <T extends GuiEventListener> T addWidget(T listener) {
		children.add(listener);
		return listener;
	}

	protected void removeWidget(GuiEventListener listener) {
		if (listener instanceof Renderable renderable) renderables.remove(renderable);
		children.remove(listener);
	}

	protected void clearWidgets() {
		renderables.clear();
		children.clear();
	}

	@Override
	public List<? extends GuiEventListener> children() {
		return children;
	}

	/** Sizes the screen and (re)builds its widgets. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		// NeoForge posts its ScreenEvent.Init events around this rebuild; this stub posts none.
		clearWidgets();
		setFocused(null);
		init();
	}

	public void resize(Minecraft minecraft, int width, int height) {
		init(minecraft, width, height);
	}

	protected void init() {
	}

	public void tick() {
	}

	public void removed() {
	}

	public void added() {
	}

	public boolean isPauseScreen() {
		return true;
	}
}
