// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A one-line text field: typed into while focused and editable. */
public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursorPos;
	private boolean isEditable = true;
	@Nullable
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public void setValue(String text) {
		// A null text throws here; Minecraft passes text through the field's filter, which rejects
		// null by default, so there a null value is ignored.
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursorPos = value.length();
		onValueChange(value);
	}

	public String getValue() {
		return value;
	}

	public void setMaxLength(int length) {
		maxLength = length;
		if (value.length() > length) {
			value = value.substring(0, length);
			onValueChange(value);
		}
		cursorPos = Math.min(cursorPos, value.length());
	}

	public void setEditable(boolean editable) {
		isEditable = editable;
	}

	private void onValueChange(String text) {
		if (responder != null) responder.accept(text);
	}

	/** Inserts at the cursor what fits under the maximum length, leaving out characters chat does not allow. */
	public void insertText(String text) {
		StringBuilder allowed = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (isAllowedChatCharacter(c)) allowed.append(c);
		}
		int room = maxLength - value.length();
		String inserted = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
		value = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
		cursorPos += inserted.length();
		onValueChange(value);
	}

	private static boolean isAllowedChatCharacter(char c) {
		return c != 167 && c >= ' ' && c != 127;
	}

	public void deleteChars(int count) {
		if (value.isEmpty()) return;
		int end = Math.max(0, Math.min(value.length(), cursorPos + count));
		int from = Math.min(cursorPos, end);
		int to = Math.max(cursorPos, end);
		if (from == to) return;
		value = value.substring(0, from) + value.substring(to);
		cursorPos = from;
		onValueChange(value);
	}

	public void moveCursorTo(int pos) {
		cursorPos = Math.max(0, Math.min(value.length(), pos));
	}

	public boolean canConsumeInput() {
		return visible && isFocused() && isEditable;
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (!canConsumeInput()) return false;
		if (isAllowedChatCharacter(codePoint)) {
			insertText(Character.toString(codePoint));
			return true;
		}
		return false;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!canConsumeInput()) return false;
		// Modifiers are ignored: there is no Shift selection, Ctrl word jump or clipboard key as
		// in Minecraft, so each key moves or deletes one character.
		switch (keyCode) {
			case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
			case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
			case GLFW.GLFW_KEY_LEFT -> moveCursorTo(cursorPos - 1);
			case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(cursorPos + 1);
			case GLFW.GLFW_KEY_HOME -> moveCursorTo(0);
			case GLFW.GLFW_KEY_END -> moveCursorTo(value.length());
			default -> {
				return false;
			}
		}
		return true;
	}

	/** A text field makes no click sound. */
	@Override
	public void playDownSound(SoundManager soundManager) {
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		// Counts every character as Font.CHAR_WIDTH wide and ignores horizontal scroll, unlike
		// Minecraft, which measures the shown text with the font.
		moveCursorTo((int) (mouseX - getX() - 4) / Font.CHAR_WIDTH);
	}

	@Override
	protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
		graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
		graphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, isEditable ? 0xE0E0E0 : 0x707070);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(NarratedElementType.TITLE, Component.translatable("narration.edit_box", getValue()));
	}
}
