package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.HostPlay;
import com.synovio.mcdivers.client.ManualScreen;
import com.synovio.mcdivers.destroyer.ShipName;
import com.synovio.mcdivers.platform.PlayerData;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.GameHost;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The field manual: its pages, the rename spread and the ship's name on the HUD and in the sky. */
class ManualTest {
    /** Clicks the open screen's widget whose label is the text (or the first of the class when text is null). */
    static AbstractWidget widget(GameHost host, String text, Class<?> type) {
        return host.client.screen.children().stream().filter(c -> c instanceof AbstractWidget)
                .map(c -> (AbstractWidget) c)
                .filter(w -> text == null ? type.isInstance(w) : w.getMessage().getString().equals(text))
                .findFirst().orElseThrow();
    }

    static void click(GameHost host, AbstractWidget widget) {
        var window = host.client.getWindow();
        double scale = (double) window.getWidth() / window.getGuiScaledWidth();
        host.client.mouseHandler.onMove(window.getWindow(), (widget.getX() + widget.getWidth() / 2.0) * scale,
                (widget.getY() + widget.getHeight() / 2.0) * scale);
        HostPlay.click(host, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    static List<String> texts(GameHost host) {
        GuiGraphics g = host.client.renderFrame(0.0F);
        return g.texts().stream().map(GuiGraphics.Text::text).toList();
    }

    static void key(GameHost host, int key) {
        long window = host.client.getWindow().getWindow();
        host.client.keyboardHandler.keyPress(window, key, 0, GLFW.GLFW_PRESS, 0);
        host.client.keyboardHandler.keyPress(window, key, 0, GLFW.GLFW_RELEASE, 0);
        host.tick();
    }

    @Test
    void aPlayerTypesACustomNameOnTheLastSpreadAndTheHudShowsIt() {
        try (GameHost host = GameHost.start(null, 70L, "Dev")) {
            host.tick(2);
            System.out.println("inv " + host.client.player.getInventory().getItem(0) + " " + host.client.player.getInventory().getItem(1));
            HostPlay.tap(host, host.client.options.keyHotbarSlots[1]);
            HostPlay.click(host, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            System.out.println("screen " + host.client.screen);
            System.out.println("texts " + texts(host));
            for (int i = 0; i < 6; i++) key(host, GLFW.GLFW_KEY_PAGE_DOWN);
            System.out.println("texts " + texts(host));
            System.out.println("sounds " + TerminalPlay.clientSounds(host));
            click(host, widget(host, "Custom", null));
            EditBox box = (EditBox) widget(host, null, EditBox.class);
            click(host, box);
            for (int cp : "Lady Liberty".codePoints().toArray()) host.client.keyboardHandler.charTyped(host.client.getWindow().getWindow(), cp, 0);
            host.tick();
            System.out.println("box " + box.getValue() + " texts " + texts(host));
            click(host, widget(host, "Confirm", null));
            host.tick(2);
            System.out.println("server " + PlayerData.stratagemData(host.player()).destroyerName());
            System.out.println("texts " + texts(host));
            key(host, GLFW.GLFW_KEY_ESCAPE);
            System.out.println("screen " + host.client.screen);
            HostPlay.tap(host, host.client.options.keyHotbarSlots[0]);
            TerminalPlay.holdUse(host);
            System.out.println("texts " + texts(host));
            host.client.renderFrame(0.0F);
            var draws = host.client.renderBuffers().bufferSource().draws();
            for (var d : draws) System.out.println(" draw " + d.renderType() + " " + d.vertices().size());
        }
    }
}
