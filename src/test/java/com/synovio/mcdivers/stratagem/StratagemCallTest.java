/*
 * Checks calling stratagems by arrow code on the terminal, from client keystrokes through the HUD
 * to arming on the server. Results are read from a freshly rendered frame (its text, glyph colours
 * and rectangles), the client and server sound logs, and PlayerData on both sides. The helpers
 * render one frame at partial tick 0, pick out its arrow glyphs, return the last client sound, and
 * read a stratagem's state at the overworld's current game time. Every test starts a host with
 * seed 8.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.network.ArmStratagemPacket;
import com.synovio.mcdivers.platform.Network;
import com.synovio.mcdivers.platform.PlayerData;
import com.synovio.mcdivers.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Calling a stratagem by its arrow code on the terminal: input, HUD, arming on the server, Eagle Rearm. */
class StratagemCallTest {
    /**
     * LIT is the colour of an arrow glyph already typed, ERROR_BORDER is the colour of the
     * rectangle drawn after a refused input, and ERROR is the sound played on refusal.
     */
    private static final int LIT = 0xFFFFD84A;
    private static final int ERROR_BORDER = 0xFFFF4040;
    private static final String ERROR = "mcdivers:terminal.error";

    private static GuiGraphics frame(GameHost host) {
        return host.client.renderFrame(0.0F);
    }

    private static List<String> hud(GameHost host) {
        // Each call renders a new frame, so the result reflects the state after the latest ticks
        // or input.
        return frame(host).texts().stream().map(GuiGraphics.Text::text).toList();
    }

    /** The arrow glyphs drawn, in order. */
    private static List<GuiGraphics.Text> glyphs(GuiGraphics graphics) {
        // Glyphs are single-character texts that are one of the four arrow characters, in the
        // order they were drawn. Any other HUD text is left out.
        return graphics.texts().stream().filter(t -> t.text().length() == 1 && "↑↓←→".contains(t.text())).toList();
    }

    private static String lastSound(GameHost host) {
        List<String> sounds = TerminalPlay.clientSounds(host);
        // This throws if no client sound has been played yet, because the list would be empty.
        return sounds.get(sounds.size() - 1);
    }

    private static StratagemData.State state(GameHost host, Stratagem stratagem) {
        return PlayerData.stratagemData(host.player()).status(stratagem, host.server.overworld().getGameTime()).state();
    }

    @Test
    void typedCodeArmsOnTheServerAndTheHudShowsIt() {
        try (GameHost host = GameHost.start(null, 8L, "Dev")) {
            ServerPlayer player = host.player();
            // Both stratagems are installed in terminal slot 0, with Orbital Precision Strike
            // listed first.
            TerminalPlay.install(player, 0, Stratagem.ORBITAL_PRECISION_STRIKE, Stratagem.EAGLE_500KG_BOMB);
            TerminalPlay.holdUse(host);
            TerminalPlay.type(host, List.of(Arrow.RIGHT));
            // The first typed arrow of the matching row lights up, the rest of the code does not.
            List<GuiGraphics.Text> glyphs = glyphs(frame(host));
            // The first three glyphs are that first row's code, which the following typing
            // completes as right, right, up. Only the first arrow typed so far is lit.
            assertEquals(List.of(LIT, 0xFFB0B4BA, 0xFFB0B4BA), glyphs.subList(0, 3).stream().map(GuiGraphics.Text::color).toList());
            // No glyph in any other row is lit, even though only one arrow has been typed.
            assertTrue(glyphs.subList(3, glyphs.size()).stream().noneMatch(t -> t.color() == LIT));

            TerminalPlay.type(host, List.of(Arrow.RIGHT, Arrow.UP));
            List<String> sounds = TerminalPlay.clientSounds(host);
            // Each of the two arrows typed here plays an input sound, and completing the code
            // plays the ready sound last.
            assertEquals(List.of("mcdivers:terminal.input", "mcdivers:terminal.input", "mcdivers:terminal.ready"),
                    sounds.subList(sounds.size() - 3, sounds.size()));
            assertEquals(Stratagem.ORBITAL_PRECISION_STRIKE, PlayerData.stratagemData(player).armed());
            // The arm is also visible on the client player's data, not only on the server
            // player's.
            assertEquals(Stratagem.ORBITAL_PRECISION_STRIKE, PlayerData.stratagemData(host.client.player).armed());

            List<String> hud = hud(host);
            // The first HUD line begins with "SES ".
            assertTrue(hud.get(0).startsWith("SES "), hud.get(0));
            assertTrue(hud.containsAll(List.of("Orbital Precision Strike", "Eagle 500kg Bomb", "×1", "Eagle Rearm",
                    "Unavailable")), hud.toString());
            // The last HUD line prompts the player to release and throw.
            assertEquals("Release to throw", hud.get(hud.size() - 1));
        }
    }

    @Test
    void hudStandsDownWithoutUseOrWhenHiddenAndSaysWhenNoChips() {
        try (GameHost host = GameHost.start(null, 8L, "Dev")) {
            // Nothing is drawn while use is not held.
            assertTrue(hud(host).isEmpty());
            TerminalPlay.holdUse(host);
            // With no chips installed, the second HUD line says so.
            assertEquals("No chips installed", hud(host).get(1));
            host.client.options.hideGui = true;
            assertTrue(hud(host).isEmpty());
        } finally {
            // The option is reset on the global client instance, because it would otherwise hide
            // the HUD in later tests.
            Minecraft.getInstance().options.hideGui = false;
        }
    }

    @Test
    void wrongArrowAndCooldownAreRefused() {
        try (GameHost host = GameHost.start(null, 8L, "Dev")) {
            TerminalPlay.install(host.player(), 0, Stratagem.ORBITAL_PRECISION_STRIKE, Stratagem.EAGLE_500KG_BOMB);
            TerminalPlay.holdUse(host);
            // Down as the second arrow matches no installed code that starts with right.
            TerminalPlay.type(host, List.of(Arrow.RIGHT, Arrow.DOWN));
            assertEquals(ERROR, lastSound(host));
            GuiGraphics flashed = frame(host);
            // The refusal draws a rectangle in the error colour and clears every lit arrow.
            assertTrue(flashed.drawn().stream().anyMatch(d -> d instanceof GuiGraphics.Rect r && r.color() == ERROR_BORDER));
            assertTrue(glyphs(flashed).stream().noneMatch(t -> t.color() == LIT), "typed arrows cleared");
            // The buffer starts over: the full code still arms.
            TerminalPlay.type(host, Stratagem.ORBITAL_PRECISION_STRIKE.code());
            assertEquals(Stratagem.ORBITAL_PRECISION_STRIKE, PlayerData.stratagemData(host.player()).armed());
            // Releasing throws the armed strike, which starts its cooldown.
            TerminalPlay.releaseUse(host);

            // Cooling down: the code is refused on the client with the same error, the HUD shows m:ss.
            TerminalPlay.holdUse(host);
            TerminalPlay.type(host, Stratagem.ORBITAL_PRECISION_STRIKE.code());
            assertEquals(ERROR, lastSound(host));
            assertNull(PlayerData.stratagemData(host.player()).armed());
            // The cooldown is shown as m:ss, so "1:30" is 90 seconds left.
            assertTrue(hud(host).contains("1:30"));
            // And the server drops any arm when asked for a cooling stratagem.
            TerminalPlay.type(host, Stratagem.EAGLE_500KG_BOMB.code());
            assertEquals(Stratagem.EAGLE_500KG_BOMB, PlayerData.stratagemData(host.player()).armed());
            // The packet is sent directly, which bypasses the client's own refusal. Two ticks let
            // the server handle it, and asking for a cooling stratagem clears even the bomb
            // already armed.
            Network.sendToServer(new ArmStratagemPacket(Stratagem.ORBITAL_PRECISION_STRIKE));
            host.tick(2);
            assertNull(PlayerData.stratagemData(host.player()).armed());
        }
    }

    @Test
    void creativeTerminalOffersAllAndSkipsCooldowns() {
        try (GameHost host = GameHost.start(null, 8L, "Dev")) {
            TerminalPlay.install(host.player(), 0, Stratagem.ORBITAL_PRECISION_STRIKE);
            // A throw from the normal terminal records a cooldown. coolUntil is the absolute game
            // time at which it ends.
            TerminalPlay.throwStratagem(host, Stratagem.ORBITAL_PRECISION_STRIKE);
            StratagemData data = PlayerData.stratagemData(host.player());
            long now = host.server.overworld().getGameTime();
            long coolUntil = now + data.status(Stratagem.ORBITAL_PRECISION_STRIKE, now).remainingTicks();

            // Slot 0 is replaced with the creative terminal, and one tick lets the swap reach the
            // client.
            host.player().getInventory().setItem(0, new ItemStack(ModItems.CREATIVE_STRATAGEM_TERMINAL.get()));
            host.tick();
            TerminalPlay.holdUse(host);
            List<String> hud = hud(host);
            for (Stratagem s : Stratagem.values()) {
                // The HUD lists exactly the stratagems that have a chip, by their translated
                // names, whether or not they were installed.
                assertEquals(s.hasChip(), hud.contains(Component.translatable(s.translationKey()).getString()), s.id());
            }
            assertFalse(hud.contains("1:30"), "no status on the creative terminal");
            TerminalPlay.type(host, Stratagem.ORBITAL_PRECISION_STRIKE.code());
            assertEquals(Stratagem.ORBITAL_PRECISION_STRIKE, data.armed());
            TerminalPlay.releaseUse(host);
            // Releasing throws the strike and disarms it.
            assertNull(data.armed());
            now = host.server.overworld().getGameTime();
            // now plus the remaining ticks must still equal the same end time, which shows the
            // creative throw left the cooldown unchanged.
            assertEquals(coolUntil, now + data.status(Stratagem.ORBITAL_PRECISION_STRIKE, now).remainingTicks(),
                    "a creative throw records no cooldown");
        }
    }

    @Test
    void eagleRearmRefillsThePool() {
        try (GameHost host = GameHost.start(null, 8L, "Dev")) {
            // Two seconds is 40 ticks, which is why the wait below is 40 ticks.
            Config.EAGLE_REARM_SECONDS.set(2);
            host.player().setXRot(-30.0F);
            TerminalPlay.install(host.player(), 0, Stratagem.EAGLE_STRAFING_RUN, Stratagem.EAGLE_500KG_BOMB);
            TerminalPlay.holdUse(host);
            // Nothing spent yet: Eagle Rearm is unavailable and its code is refused.
            TerminalPlay.type(host, Stratagem.EAGLE_REARM.code());
            // With no Eagle use spent, the rearm code is refused and its state is UNAVAILABLE.
            assertEquals(ERROR, lastSound(host));
            assertEquals(StratagemData.State.UNAVAILABLE, state(host, Stratagem.EAGLE_REARM));
            TerminalPlay.releaseUse(host);

            TerminalPlay.throwStratagem(host, Stratagem.EAGLE_STRAFING_RUN);
            TerminalPlay.holdUse(host);
            // After one strafing run is spent, the rearm row no longer reads "Unavailable".
            assertFalse(hud(host).contains("Unavailable"), "a spent use makes Eagle Rearm ready");
            TerminalPlay.type(host, Stratagem.EAGLE_REARM.code());
            assertTrue(TerminalPlay.serverSounds(host).contains("mcdivers:eagle.rearm"));
            // Rearming is confirmed on the action bar, and nothing is left armed afterwards.
            assertEquals("Eagle is rearming", host.player().connection.actionBarMessages().get(0).getString());
            assertNull(PlayerData.stratagemData(host.player()).armed());
            List<String> hud = hud(host);
            assertFalse(hud.contains("Release to throw"), "nothing stays armed");
            // Three HUD lines begin "Rearming 0:0", meaning less than ten seconds remain on each.
            assertEquals(3, hud.stream().filter(t -> t.startsWith("Rearming 0:0")).count(), hud.toString());
            host.tick(40);
            hud = hud(host);
            // After the 40 ticks the strafing run is back to ×3 and the bomb to ×1, and Eagle
            // Rearm is unavailable again because nothing has been spent.
            assertTrue(hud.containsAll(List.of("×3", "×1", "Unavailable")), hud.toString());
            TerminalPlay.releaseUse(host);

            // Spending the 500kg bomb's only use starts the rearm by itself.
            TerminalPlay.throwStratagem(host, Stratagem.EAGLE_500KG_BOMB);
            // Both Eagle stratagems go into REARMING together.
            assertEquals(StratagemData.State.REARMING, state(host, Stratagem.EAGLE_STRAFING_RUN));
            assertEquals(StratagemData.State.REARMING, state(host, Stratagem.EAGLE_500KG_BOMB));
        }
    }
}
