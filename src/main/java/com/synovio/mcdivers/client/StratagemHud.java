package com.synovio.mcdivers.client;

import com.synovio.mcdivers.destroyer.SuperDestroyer;
import com.synovio.mcdivers.platform.PlayerData;
import com.synovio.mcdivers.stratagem.Arrow;
import com.synovio.mcdivers.stratagem.CallSource;
import com.synovio.mcdivers.stratagem.Stratagem;
import com.synovio.mcdivers.stratagem.StratagemData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The stratagem HUD: a title header, then one row per stratagem — name and
 * arrow sequence on the left, its status (timer or uses left) on the right.
 * Typed arrows light up as the code is entered. While a stratagem is armed
 * its row is highlighted and a line below the rows says how to use it.
 */
public final class StratagemHud {

    private StratagemHud() {}

    /**
     * Layout in GUI pixels: panel left edge and width, row height and inner padding.
     */
    private static final int X = 8;
    private static final int WIDTH = 190;
    private static final int ROW_HEIGHT = 22;
    private static final int PADDING = 4;

    /**
     * Colours are ARGB; the backgrounds are partly transparent.
     */
    private static final int BG = 0xB0101418;
    private static final int BG_ARMED = 0xC0705010;
    private static final int BORDER = 0xFFFFD84A;
    private static final int BORDER_ERROR = 0xFFFF4040;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int TEXT_DIM = 0xFF6A6F75;
    private static final int TEXT_MUTED = 0xFFB0B4BA;
    private static final int ARROW_DONE = 0xFFFFD84A;
    private static final int STATUS_WAIT = 0xFFFF7A5A;
    private static final int STATUS_INFO = 0xFF7AD3FF;

    public static void render(GuiGraphics graphics, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        CallSource source = StratagemInput.activeSource(player);
        // Nothing draws while no call source is active or the GUI is hidden.
        if (source == null || mc.options.hideGui) return;

        List<Stratagem> visible = source.stratagems();
        StratagemData data = PlayerData.stratagemData(player);
        long now = player.level().getGameTime();
        Font font = mc.font;

        Stratagem armed = StratagemInput.armed();
        // One row per stratagem plus room for the armed line when one is armed.
        int rows = Math.max(1, visible.size());
        // 14 pixels of header, the rows, 12 for the armed line, then bottom padding.
        int height = 14 + rows * ROW_HEIGHT + (armed != null ? 12 : 0) + PADDING;
        // Left edge, vertically centered.
        int y = Math.max(PADDING, graphics.guiHeight() / 2 - height / 2);

        graphics.fill(X, y, X + WIDTH, y + height, BG);
        graphics.renderOutline(X, y, WIDTH, height,
                StratagemInput.errorFlash() ? BORDER_ERROR : BORDER);

        // Header: the Destroyer's name when there is one, otherwise a localized title.
        Component title = SuperDestroyer.nameComponent(player);
        if (title == null) title = Component.translatable("hud.mcdivers.title");
        graphics.drawString(font, title, X + 4, y + PADDING, BORDER);

        int rowY = y + 14;
        if (visible.isEmpty()) {
            graphics.drawString(font, Component.translatable("hud.mcdivers.no_chips"),
                    X + 4, rowY + 6, TEXT_MUTED);
        }
        for (Stratagem s : visible) {
            renderRow(graphics, font, s, data, now, source.creative(), armed, rowY);
            rowY += ROW_HEIGHT;
        }

        // Below the rows: how to use the armed stratagem.
        if (armed != null) {
            Component ready = Component.translatable(
                    source.indicator() ? "hud.mcdivers.indicator_fire" : "hud.mcdivers.release_to_throw");
            graphics.drawString(font, ready, X + 4, rowY + 1, BORDER);
        }
    }

    private static void renderRow(GuiGraphics graphics, Font font, Stratagem s,
                                  StratagemData data, long now, boolean creative,
                                  Stratagem armed, int rowY) {
        // Creative sources treat every stratagem as ready regardless of cooldown or uses.
        StratagemData.Status status = creative ? StratagemData.Status.READY : data.status(s, now);
        boolean isArmed = s == armed;
        // Matches the typed prefix only while no arm is standing.
        boolean matches = armed == null ? StratagemInput.matchesPrefix(s) : isArmed;
        // A row needs both a ready status and a match to be drawn bright.
        boolean usable = status.ready() && matches;

        if (isArmed) {
            graphics.fill(X + 1, rowY - 1, X + WIDTH - 1, rowY + ROW_HEIGHT - 2, BG_ARMED);
        }

        // Name: bright when usable, dim when gated.
        graphics.drawString(font, Component.translatable(s.translationKey()),
                X + 4, rowY, usable ? TEXT : TEXT_DIM);

        // Arrows: the first `typed` light up as you enter them; an armed
        // stratagem shows its whole code lit.
        int typed = matches && armed == null ? StratagemInput.buffer().size()
                : (isArmed ? s.code().size() : 0);
        int ax = X + 4;
        List<Arrow> code = s.code();
        for (int i = 0; i < code.size(); i++) {
            int color = !usable ? TEXT_DIM : (i < typed ? ARROW_DONE : TEXT_MUTED);
            String glyph = code.get(i).glyph();
            graphics.drawString(font, glyph, ax, rowY + 10, color);
            ax += font.width(glyph) + 3;
        }

        // Status / uses on the right.
        Component right = statusText(s, status, creative);
        if (right != null) {
            int color = status.ready() ? STATUS_INFO : STATUS_WAIT;
            // Right-aligned 4 pixels inside the panel edge.
            graphics.drawString(font, right, X + WIDTH - 4 - font.width(right),
                    rowY + 5, color);
        }
    }

    /** The right-hand status line, or null when there's nothing worth showing. */
    private static Component statusText(Stratagem s, StratagemData.Status status, boolean creative) {
        if (creative) return null;
        return switch (status.state()) {
            case COOLDOWN -> Component.literal(formatTime(status.remainingTicks()));
            case REARMING -> Component.translatable("hud.mcdivers.rearming",
                    formatTime(status.remainingTicks()));
            case UNAVAILABLE -> Component.translatable("hud.mcdivers.unavailable");
            case READY -> s.usesEagleRearm()
                    ? Component.literal("×" + status.usesLeft()) : null;
        };
    }

    /** m:ss, rounding partial seconds up. */
    private static String formatTime(long ticks) {
        // Adds 19 before dividing so partial seconds round up: 21 ticks shows 0:02, 20 shows 0:01.
        long seconds = (ticks + 19) / 20;
        return "%d:%02d".formatted(seconds / 60, seconds % 60);
    }
}
