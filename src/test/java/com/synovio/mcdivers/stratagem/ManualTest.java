/*
 * Drives the field manual screen and the sky drawing through an in-process client and server. The
 * helpers find widgets by label or by simple class name, click at a widget's centre in window
 * pixels, press keys, type characters, and collect the texts or vertex counts of one rendered
 * frame. A rename reaches the server in one of two ways: through the screen's buttons, or directly
 * with send, so the server's own checks run too. Each test reads the stored name back from the
 * player's stratagem data. Config and ClientConfig values a test changes are reset in finally.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.HostPlay;
import com.synovio.mcdivers.client.ClientConfig;
import com.synovio.mcdivers.client.ManualScreen;
import com.synovio.mcdivers.destroyer.ShipName;
import com.synovio.mcdivers.destroyer.SuperDestroyer;
import com.synovio.mcdivers.network.RenameDestroyerPacket;
import com.synovio.mcdivers.platform.Network;
import com.synovio.mcdivers.platform.PlayerData;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The field manual: opening it, turning its pages, renaming the Super Destroyer, and the ship drawn in the sky. */
class ManualTest {
    /** The open screen's widgets whose label is the text, or whose class has that simple name. */
    static List<AbstractWidget> widgets(GameHost host, String label) {
        // Only the screen's direct children are searched, in the screen's own order; the tests
        // depend on that order when they use get(0) and get(1).
        return host.client.screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(label) || w.getClass().getSimpleName().equals(label)).toList();
    }

    /** Points the mouse at the widget's middle and clicks it. */
    static void click(GameHost host, AbstractWidget widget) {
        var window = host.client.getWindow();
        // GUI coordinates are converted to window pixels: a 1708-pixel window with a scaled width
        // of 854 gives a scale of 2, so a widget centred at GUI x 100 is clicked at pixel 200.
        double scale = (double) window.getWidth() / window.getGuiScaledWidth();
        host.client.mouseHandler.onMove(window.getWindow(), (widget.getX() + widget.getWidth() / 2.0) * scale,
                (widget.getY() + widget.getHeight() / 2.0) * scale);
        // The cursor is moved first so the click lands on the widget under its new position.
        HostPlay.click(host, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    static void key(GameHost host, int key) {
        long window = host.client.getWindow().getWindow();
        // Press and release happen back to back as one tap; the tick after them lets the screen
        // act on the key.
        host.client.keyboardHandler.keyPress(window, key, 0, GLFW.GLFW_PRESS, 0);
        host.client.keyboardHandler.keyPress(window, key, 0, GLFW.GLFW_RELEASE, 0);
        host.tick();
    }

    static void type(GameHost host, String text) {
        // Each code point is sent as a typed character to whichever text box has focus;
        // non-character keys such as arrows go through key instead.
        for (int cp : text.codePoints().toArray()) host.client.keyboardHandler.charTyped(host.client.getWindow().getWindow(), cp, 0);
        host.tick();
    }

    /** The texts a frame draws (HUD and screen). */
    static List<String> texts(GameHost host) {
        // Renders one frame at partial tick 0 and keeps only the strings it drew, in drawing
        // order; the rename test reads index 0 as the HUD's title.
        return host.client.renderFrame(0.0F).texts().stream().map(GuiGraphics.Text::text).toList();
    }

    static long pageTurns(GameHost host) {
        // Counts every page-turn sound the client has heard so far, so tests compare the count
        // before and after an action.
        return TerminalPlay.clientSounds(host).stream().filter("minecraft:item.book.page_turn"::equals).count();
    }

    /** Picks the manual from the hotbar (second slot of the starter kit) and uses it. */
    static void openManual(GameHost host) {
        // Hotbar key index 1 selects the second slot, and the right click uses the item in it.
        HostPlay.tap(host, host.client.options.keyHotbarSlots[1]);
        HostPlay.click(host, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertInstanceOf(ManualScreen.class, host.client.screen);
    }

    static void toRenameSpread(GameHost host) {
        // Five page-downs from the cover reach the last spread, pages 11 and 12.
        for (int i = 0; i < 5; i++) key(host, GLFW.GLFW_KEY_PAGE_DOWN);
        assertTrue(texts(host).contains("Rename Your Ship"));
    }

    static void send(GameHost host, ShipName name) {
        // Sends the rename packet without going through the screen, so the server's checks are
        // exercised on their own; two ticks let the packet arrive and be handled.
        Network.sendToServer(new RenameDestroyerPacket(name));
        host.tick(2);
    }

    static ShipName stored(GameHost host) {
        // ShipName.EMPTY here means the name follows the seed.
        return PlayerData.stratagemData(host.player()).destroyerName();
    }

    @Test
    void aPlayerTypesACustomNameOnTheLastSpreadAndTheHudShowsIt() {
        try (GameHost host = GameHost.start(null, 70L, "Dev")) {
            host.tick(2);
            openManual(host);
            assertTrue(texts(host).contains("Helldiver Field Manual"), "opens on its cover");
            toRenameSpread(host);
            // Custom switches the page to free text, and the edit box is clicked to give it focus
            // before typing.
            click(host, widgets(host, "Custom").get(0));
            click(host, widgets(host, "EditBox").get(0));
            type(host, "Lady Liberty");
            click(host, widgets(host, "Confirm").get(0));
            host.tick(2);
            assertEquals(ShipName.custom("Lady Liberty"), stored(host));
            // The manual shows the stored name with the SES prefix.
            assertTrue(texts(host).contains("SES Lady Liberty"), "the manual's current name");

            // Escape closes the manual; then selecting slot 0 and holding use brings up the
            // stratagem HUD.
            key(host, GLFW.GLFW_KEY_ESCAPE);
            HostPlay.tap(host, host.client.options.keyHotbarSlots[0]);
            TerminalPlay.holdUse(host);
            assertEquals("SES Lady Liberty", texts(host).get(0), "the stratagem HUD's title");
        }
    }

    @Test
    void pagesTurnByButtonsKeysAndWheelWithinTheBook() {
        try (GameHost host = GameHost.start(null, 71L, "Dev")) {
            host.tick(2);
            openManual(host);
            // The sound count taken before any turn, so the later checks count only the turns made
            // here.
            long turns = pageTurns(host);
            key(host, GLFW.GLFW_KEY_PAGE_UP);
            // Page Up on the cover neither moves nor plays a sound.
            assertTrue(texts(host).contains("Helldiver Field Manual") && turns == pageTurns(host), "nothing before the cover");
            assertFalse(widgets(host, "PageArrow").get(0).visible, "no back arrow on the cover");

            // PageArrow 0 is the back arrow and PageArrow 1 the forward arrow.
            click(host, widgets(host, "PageArrow").get(1));
            assertTrue(texts(host).containsAll(List.of("3", "4")), "the forward arrow");
            key(host, GLFW.GLFW_KEY_RIGHT);
            assertTrue(texts(host).containsAll(List.of("5", "6")), "the right arrow key");
            // A positive vertical scroll goes back one spread.
            host.client.mouseHandler.onScroll(host.client.getWindow().getWindow(), 0.0, 1.0);
            host.tick();
            assertTrue(texts(host).containsAll(List.of("3", "4")), "the wheel up goes back");
            // The scroll down has no tick of its own; the tick inside key() handles both inputs.
            // Down then left lands back on pages 3 and 4.
            host.client.mouseHandler.onScroll(host.client.getWindow().getWindow(), 0.0, -1.0);
            key(host, GLFW.GLFW_KEY_LEFT);
            assertTrue(texts(host).containsAll(List.of("3", "4")), "wheel down, then the left arrow key");
            click(host, widgets(host, "PageArrow").get(0));
            assertTrue(texts(host).contains("Helldiver Field Manual"), "the back arrow");
            // Six turns in all: forward arrow, right key, wheel up, wheel down, left key, back
            // arrow.
            assertEquals(turns + 6, pageTurns(host), "a sound per turn");

            for (int i = 0; i < 8; i++) key(host, GLFW.GLFW_KEY_PAGE_DOWN);
            // Eight presses give only five turns, because paging stops on the last spread: 6 + 5
            // makes 11.
            assertTrue(texts(host).containsAll(List.of("Rename Your Ship", "11", "12")) && turns + 11 == pageTurns(host), "the last");
            assertFalse(widgets(host, "PageArrow").get(1).visible, "no forward arrow at the end");

            // While the name box has focus the arrow keys move its cursor; PgUp still turns.
            click(host, widgets(host, "Custom").get(0));
            click(host, widgets(host, "EditBox").get(0));
            // With the box focused, Left moves its cursor, so the page stays put.
            key(host, GLFW.GLFW_KEY_LEFT);
            assertTrue(texts(host).contains("Rename Your Ship"));
            key(host, GLFW.GLFW_KEY_PAGE_UP);
            // Page Up still turns, back to the spread that holds page 9.
            assertTrue(texts(host).contains("9") && !texts(host).contains("Rename Your Ship"));
        }
    }

    @Test
    void confirmWaitsForAValidChangedAllowedNameAndTheServerChecksAgain() {
        try (GameHost host = GameHost.start(null, 72L, "Dev")) {
            host.tick(2);
            // Holds the word indices the seed picks: own[0] for the first word and own[1] for the
            // second.
            int[] own = ShipName.defaultWords(SuperDestroyer.seedOf(host.player()));
            openManual(host);
            toRenameSpread(host);
            AbstractWidget confirm = widgets(host, "Confirm").get(0);
            AbstractWidget restore = widgets(host, "Restore").get(0);
            // Both buttons start inactive: the seed's pair is already the current name, and no
            // custom name is stored.
            assertFalse(confirm.active || restore.active, "the seed's own pair is no change, and nothing to restore");

            // The next first word, then back to the seed's pair: stored as following the seed.
            List<AbstractWidget> chevrons = widgets(host, "Chevron");
            // Chevron 1 steps the first word forward. If the seed's word were last in its list,
            // the modulo would wrap it to index 0.
            click(host, chevrons.get(1));
            click(host, confirm);
            assertEquals(ShipName.words((own[0] + 1) % ShipName.FIRST_WORDS.size(), own[1]), stored(host));
            // Chevron 0 steps back to the seed's word, which still differs from the pair just
            // stored, so Confirm becomes active.
            click(host, chevrons.get(0));
            assertTrue(confirm.active);
            click(host, confirm);
            assertEquals(ShipName.EMPTY, stored(host));
            // The custom name sent first makes the stored name non-empty, so the next send shows
            // the server itself turning the seed's pair into EMPTY.
            send(host, ShipName.custom("Red Dawn"));
            send(host, ShipName.words(own[0], own[1]));
            assertEquals(ShipName.EMPTY, stored(host), "the server too stores the seed's pair as empty");

            // Invalid names: none from the screen, none kept by the server; a name is stored sanitised.
            click(host, widgets(host, "Custom").get(0));
            click(host, widgets(host, "EditBox").get(0));
            // Whitespace alone counts as blank.
            type(host, "   ");
            assertFalse(confirm.active, "a blank name");
            // The first name is stored cleaned of its formatting code and double space, as Red
            // Dawn. The 25-character name and the lone zero-width space are refused, so Red Dawn
            // stays.
            for (String sent : List.of("\u00a7cRed  Dawn", "x".repeat(25), "\u200B")) {
                send(host, new ShipName("", "", sent));
                assertEquals(ShipName.custom("Red Dawn"), stored(host), "after " + sent);
            }
            // Word names are checked against the word lists, and a word found in no list is
            // refused.
            send(host, new ShipName("\u00a7kHidden", "freedom", ""));
            assertEquals(ShipName.custom("Red Dawn"), stored(host), "a word from no list");
            // After a tick the screen sees the stored custom name and turns Restore on.
            host.tick();
            assertTrue(restore.active);
            click(host, restore);
            assertEquals(ShipName.EMPTY, stored(host), "restore follows the seed again");

            // Renaming turned off: the page says so, its buttons are dead, and the server ignores requests.
            Config.ALLOW_RENAMING.set(false);
            try {
                // Typed into the box that still has focus; with renaming off, Confirm stays
                // inactive anyway.
                type(host, "Fist");
                assertFalse(confirm.active);
                assertTrue(String.join(" ", texts(host)).contains("Renaming is turned off on this server."));
                // Neither the click on the inactive button nor a direct packet changes the stored
                // EMPTY.
                click(host, confirm);
                send(host, ShipName.custom("Fist"));
                assertEquals(ShipName.EMPTY, stored(host));
            } finally {
                Config.ALLOW_RENAMING.set(true);
            }
        }
    }

    @Test
    void theSkyShowsTheShipWithItsNameAndOthersUpToTheConfiguredCount() {
        try (GameHost host = GameHost.start(null, 73L, "Dev")) {
            // A second player joins near the origin so that its ship can be drawn as well.
            ServerPlayer other = HostPlay.join(host, "Other", 5.5, 5.5, 0.0F);
            host.tick(3);
            // The client's copy of that player, which lookAtShip and letters take.
            var otherCopy = (Player) host.client.level.getEntity(other.getId());
            // names[max] holds the name-text vertex count drawn when max other ships are allowed.
            int[] names = new int[2];
            try {
                lookAtShip(host, otherCopy);
                for (int max : new int[] {0, 1}) {
                    ClientConfig.MAX_OTHER_DESTROYERS.set(max);
                    names[max] = frame(host, "RenderType[text_polygon_offset:");
                }
                // Allowing one other ship adds 8 vertices per non-space letter of its name, 4 for
                // each quad on each of the two hull sides; a 10-letter name adds 80.
                assertEquals(letters(otherCopy) * 8, names[1] - names[0], "the other's name on both hull sides");

                ClientConfig.MAX_OTHER_DESTROYERS.set(0);
                lookAtShip(host, host.client.player);
                // Only the client's own ship is drawn here, with no others allowed.
                assertEquals(letters(host.client.player) * 8, frame(host, "RenderType[text_polygon_offset:"));
                assertTrue(frame(host, "RenderType[mcdivers_ship_hull:") > 0);
                ClientConfig.SHOW_DESTROYERS.set(false);
                assertEquals(0, frame(host, "RenderType[mcdivers_ship_hull:"), "switched off");
            } finally {
                // Puts back the client defaults: ships shown, up to eight others.
                ClientConfig.SHOW_DESTROYERS.set(true);
                ClientConfig.MAX_OTHER_DESTROYERS.set(8);
            }
        }
    }

    /** Turns the client's player (and so the camera) toward the owner's ship. */
    static void lookAtShip(GameHost host, Player owner) {
        var player = host.client.player;
        // The direction toward the owner's ship at the current day time, at partial tick 0.
        var toShip = SuperDestroyer.direction(SuperDestroyer.seedOf(owner), host.client.level.getDayTime(), 0.0F);
        // Yaw comes from atan2(-x, z) and pitch from -asin(y), taking the direction as a unit
        // vector; a ship straight up at (0, 1, 0) gives a pitch of -90, looking straight up.
        player.moveTo(player.getX(), player.getY(), player.getZ(), (float) Math.toDegrees(Math.atan2(-toShip.x, toShip.z)),
                (float) -Math.toDegrees(Math.asin(toShip.y)));
        // One render lets the camera take on the new angles before frame() measures anything.
        host.client.renderFrame(0.0F);
    }

    /** Draws a frame; the vertices drawn with the render type named so. */
    static int frame(GameHost host, String renderType) {
        host.client.renderFrame(0.0F);
        // Sums the vertices of every buffered draw whose render type string starts with the given
        // prefix.
        return host.client.renderBuffers().bufferSource().draws().stream().filter(d -> d.renderType().toString().startsWith(renderType))
                .mapToInt(d -> d.vertices().size()).sum();
    }

    static int letters(Player owner) {
        // Spaces are dropped, so a name such as Lady Liberty counts 11 letters.
        return SuperDestroyer.nameComponent(owner).getString().replace(" ", "").length();
    }
}
