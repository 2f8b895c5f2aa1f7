// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A widget pressed by a click, or by Enter/Space while focused. */
public abstract class AbstractButton extends AbstractWidget {
	public AbstractButton(int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
	}

	public abstract void onPress();

	@Override
	public void onClick(double mouseX, double mouseY) {
		onPress();
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!active || !visible) return false;
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
			playDownSound(Minecraft.getInstance().getSoundManager());
			onPress();
			return true;
		}
		return false;
	}

	@Override
	protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// A flat coloured fill, unlike Minecraft, which draws the button sprite for its state and
		// scrolls a label too wide to fit.
		int background = !active ? 0xFF2F2F2F : isHoveredOrFocused() ? 0xFFA0A0A0 : 0xFF6F6F6F;
		graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), background);
		graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2,
				getY() + (getHeight() - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
	}
}
