// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

/** Passes input to its children: clicks to the child under the mouse, keys to the focused one. */
public abstract class AbstractContainerEventHandler implements GuiEventListener {
	@Nullable
	private GuiEventListener focused;
	private boolean isDragging;

	public abstract List<? extends GuiEventListener> children();

	public Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
		for (GuiEventListener child : children()) {
			if (child.isMouseOver(mouseX, mouseY)) return Optional.of(child);
		}
		return Optional.empty();
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		for (GuiEventListener child : children()) {
			if (child.mouseClicked(mouseX, mouseY, button)) {
				setFocused(child);
				if (button == 0) isDragging = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		if (button == 0 && isDragging) {
			isDragging = false;
			if (focused != null) return focused.mouseReleased(mouseX, mouseY, button);
		}
		return getChildAt(mouseX, mouseY).filter(child -> child.mouseReleased(mouseX, mouseY, button)).isPresent();
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		return getChildAt(mouseX, mouseY).filter(child -> child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)).isPresent();
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
		return focused != null && focused.keyReleased(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		return focused != null && focused.charTyped(codePoint, modifiers);
	}

	@Nullable
	public GuiEventListener getFocused() {
		return focused;
	}

	public void setFocused(@Nullable GuiEventListener listener) {
		// Runs even when listener is already focused, so it gets setFocused(false) then true;
		// Minecraft skips the swap when the focus does not change.
		if (focused != null) focused.setFocused(false);
		if (listener != null) listener.setFocused(true);
		focused = listener;
	}

	@Override
	public void setFocused(boolean focused) {
	}

	@Override
	public boolean isFocused() {
		return getFocused() != null;
	}

	public boolean isDragging() {
		return isDragging;
	}
}
