/*
 * Draws the emote entries as a ring of boxes around the screen centre, and each frame selects the
 * entry nearest the mouse direction. selected is recomputed in render and on a left click. choose
 * closes the screen and then sends the pick through EmoteInput.perform. It fires when the wheel
 * key or mouse button is released, or on a left click outside the dead zone. isPauseScreen returns
 * false, so the game keeps running while the wheel is open.
 */
package com.synovio.mcdivers.client;

import com.synovio.mcdivers.emote.Emote;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The emote wheel: opened by the key, point to pick, then release the key or click
 * to confirm. A ring of solid boxes, no blur.
 */
public class EmoteWheelScreen extends Screen {
    private static final int RADIUS = 56;
    private static final int ENTRY_WIDTH = 72;
    private static final int ENTRY_HEIGHT = 20;
    private static final int DEAD_ZONE = 12;
    private static final int BACK = 0xA0000000;
    private static final int LIT = 0xE0FFE600;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int LIT_TEXT = 0xFF000000;

    private final List<Emote> entries = Emote.WHEEL;
    /**
     * -1 means no entry is selected, and choose then sends nothing.
     */
    private int selected = -1;

    public EmoteWheelScreen() {
        super(Component.translatable("emote.mcdivers.wheel"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private double angle(int i) {
        // Entry 0 sits at π, left of the centre, and the rest follow at equal steps. Screen y
        // grows downward, so rising angles run clockwise: with four entries the order is left,
        // top, right, bottom.
        return Math.PI + Mth.TWO_PI * i / entries.size();
    }

    private void updateSelection(double mouseX, double mouseY) {
        double dx = mouseX - width / 2.0;
        double dy = mouseY - height / 2.0;
        // Within 12 pixels of the centre nothing is selected, so releasing there closes the wheel
        // without an emote.
        if (dx * dx + dy * dy < DEAD_ZONE * DEAD_ZONE) {
            selected = -1;
            return;
        }
        double pointing = Math.atan2(dy, dx);
        double best = Double.MAX_VALUE;
        for (int i = 0; i < entries.size(); i++) {
            // The difference is wrapped into -180..180 degrees so the seam at ±π compares
            // correctly: pointing at -170° against an entry at 180° gives -350°, which wraps to
            // 10°.
            double off = Math.abs(Mth.wrapDegrees((pointing - angle(i)) * Mth.RAD_TO_DEG));
            if (off < best) {
                best = off;
                selected = i;
            }
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Nothing: solid boxes, no blur.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        updateSelection(mouseX, mouseY);
        int cx = width / 2;
        int cy = height / 2;
        graphics.drawCenteredString(font, title, cx, cy - 4, 0xFFBBBBBB);
        for (int i = 0; i < entries.size(); i++) {
            // Each box is centred on its ring point, which is rounded to whole pixels.
            int x = cx + Math.round(RADIUS * (float) Math.cos(angle(i))) - ENTRY_WIDTH / 2;
            int y = cy + Math.round(RADIUS * (float) Math.sin(angle(i))) - ENTRY_HEIGHT / 2;
            boolean lit = i == selected;
            graphics.fill(x, y, x + ENTRY_WIDTH, y + ENTRY_HEIGHT, lit ? LIT : BACK);
            Component name = Component.translatable(entries.get(i).translationKey());
            graphics.drawString(font, name, x + (ENTRY_WIDTH - font.width(name)) / 2, y + 6, lit ? LIT_TEXT : TEXT, false);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void choose() {
        // The emote is read before onClose, and perform runs only after the screen has been
        // closed.
        Emote emote = selected >= 0 ? entries.get(selected) : null;
        onClose();
        if (emote != null) {
            EmoteInput.perform(emote);
        }
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Releasing the wheel key confirms whatever is lit; with nothing lit the wheel simply
        // closes.
        if (EmoteInput.WHEEL.matches(keyCode, scanCode)) {
            choose();
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Covers a wheel key bound to a mouse button, whose release arrives here rather than in
        // keyReleased.
        if (EmoteInput.WHEEL.matchesMouse(button)) {
            choose();
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A left click confirms only a real selection; in the dead zone it falls through to the
        // default handling.
        if (button == 0) {
            updateSelection(mouseX, mouseY);
            if (selected >= 0) {
                choose();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
