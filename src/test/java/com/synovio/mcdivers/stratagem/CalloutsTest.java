/*
 * Reads chat callouts as translatable components from each player's list of received chat
 * messages. otherPlayer places a server-only player a given distance east of the caller. lineKey
 * takes a message's second argument, checks its key exists in the language file and strips the
 * final segment, the line number, to leave the group. spoken also checks the speaker key and
 * colour and prefixes the speaker's last key segment. The tests cover range filtering, Mission
 * Control at the effect's start, Eagle 1's order of lines, radius zero and turning callouts off.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.platform.PlayerData;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Chat callouts: the Helldiver on a throw, Mission Control at the effect's start, Eagle 1 on runs and rearms. */
class CalloutsTest {
    /** Another player logged in on the server (no client), standing dx blocks east of the caller. */
    private static ServerPlayer otherPlayer(GameHost host, String name, double dx) {
        ServerPlayer caller = host.player();
        ServerPlayer other = new ServerPlayer(host.server, host.server.overworld(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        host.server.getPlayerList().placeNewPlayer(other);
        // The player is moved after joining, so it stands dx blocks east at the caller's height.
        other.moveTo(caller.getX() + dx, caller.getY(), caller.getZ(), 0.0F, 0.0F);
        return other;
    }

    private static List<Component> chat(ServerPlayer player) {
        return player.connection.chatMessages();
    }

    private static TranslatableContents translatable(Component component) {
        return (TranslatableContents) component.getContents();
    }

    /** The key of the numbered line inside a Helldiver chat line or a speaker's line, checked to be in the language file. */
    private static String lineKey(Component message) {
        // In a chat.type.text message, argument 0 is the sender's name and argument 1 is the text.
        // Speaker lines keep the text in the same position.
        Component line = (Component) translatable(message).getArgs()[1];
        String key = translatable(line).getKey();
        assertTrue(Language.getInstance().has(key), key);
        // A key such as "callout.mcdivers.helldiver.orbital.2" becomes
        // "callout.mcdivers.helldiver.orbital".
        return key.substring(0, key.lastIndexOf('.'));
    }

    @Test
    void throwReachesTheCallerAndNearbyPlayersOnly() {
        try (GameHost host = GameHost.start(null, 20L, "Dev")) {
            // Near stands 20 blocks away and far 200, on either side of the radius that decides
            // who hears a throw.
            ServerPlayer near = otherPlayer(host, "Near", 20.0);
            ServerPlayer far = otherPlayer(host, "Far", 200.0);
            host.tick();
            TerminalPlay.install(host.player(), 0, Stratagem.ORBITAL_PRECISION_STRIKE);
            TerminalPlay.throwStratagem(host, Stratagem.ORBITAL_PRECISION_STRIKE);

            Component said = chat(host.player()).get(0);
            // Only the throw's line so far: Mission Control speaks later, at the effect's start.
            assertEquals(1, chat(host.player()).size());
            assertEquals("chat.type.text", translatable(said).getKey());
            assertEquals("Dev", ((Component) translatable(said).getArgs()[0]).getString());
            assertEquals("callout.mcdivers.helldiver.orbital", lineKey(said));
            // Near receives the same component, and far receives nothing.
            assertEquals(List.of(said), chat(near));
            assertTrue(chat(far).isEmpty());
        }
    }

    /** The speaker's coloured line: who speaks and the numbered line's group. */
    private static String spoken(Component message, ChatFormatting color) {
        assertEquals("callout.mcdivers.speaker", translatable(message).getKey());
        assertEquals(TextColor.fromLegacyFormat(color), message.getStyle().getColor());
        String who = translatable((Component) translatable(message).getArgs()[0]).getKey();
        // A speaker key ending in ".mission_control" gives "mission_control", followed by the
        // group.
        return who.substring(who.lastIndexOf('.') + 1) + " " + lineKey(message);
    }

    @Test
    void missionControlSpeaksWhenTheEffectStarts() {
        try (GameHost host = GameHost.start(null, 20L, "Dev")) {
            TerminalPlay.install(host.player(), 0, Stratagem.SENTRY_GATLING);
            TerminalPlay.throwStratagem(host, Stratagem.SENTRY_GATLING);
            // Ticks until the second message arrives, giving up after 200 ticks.
            for (int i = 0; i < 200 && chat(host.player()).size() < 2; i++) {
                host.tick();
            }
            long landed = host.server.overworld().playedSounds().stream()
                    .filter(s -> s.sound().value().getLocation().getPath().equals("beacon.land")).findFirst().orElseThrow().gameTime();
            // The Mission Control line arrives exactly callInTicks after the beacon's landing
            // sound.
            assertEquals(landed + Stratagem.SENTRY_GATLING.callInTicks(), host.server.overworld().getGameTime());
            assertEquals("mission_control callout.mcdivers.mission_control.sentry", spoken(chat(host.player()).get(1), ChatFormatting.GOLD));
        }
    }

    @Test
    void eagleOneCallsTheRunTheRearmAndReadyInOrder() {
        try (GameHost host = GameHost.start(null, 20L, "Dev")) {
            // 15 seconds is 300 ticks of rearm.
            Config.EAGLE_REARM_SECONDS.set(15);
            // Invulnerable, so the player's own bomb cannot kill them during the run.
            host.player().getAbilities().invulnerable = true;
            // Spending the bomb's only use starts the rearm: its line waits until after the run.
            TerminalPlay.install(host.player(), 0, Stratagem.EAGLE_500KG_BOMB, Stratagem.EAGLE_STRAFING_RUN);
            TerminalPlay.throwStratagem(host, Stratagem.EAGLE_500KG_BOMB);
            // Read just after the throw. The loop then ticks one past it, so the ready line is in.
            long readyAt = PlayerData.stratagemData(host.player()).eagleRearmUntil();
            while (host.server.overworld().getGameTime() <= readyAt) host.tick();
            List<Component> chat = chat(host.player());
            assertEquals("callout.mcdivers.helldiver.eagle", lineKey(chat.get(0)));
            // After the Helldiver's line come the attack, the rearming and the ready lines, all
            // from Eagle 1 in aqua.
            assertEquals(List.of("eagle1 callout.mcdivers.eagle1.attack", "eagle1 callout.mcdivers.eagle1.rearming",
                    "eagle1 callout.mcdivers.eagle1.ready"), chat.subList(1, chat.size()).stream().map(m -> spoken(m, ChatFormatting.AQUA)).toList());

            // A requested rearm is announced at once.
            TerminalPlay.throwStratagem(host, Stratagem.EAGLE_STRAFING_RUN);
            TerminalPlay.holdUse(host);
            // Typing the rearm code announces rearming with no tick in between.
            TerminalPlay.type(host, Stratagem.EAGLE_REARM.code());
            chat = chat(host.player());
            assertEquals("eagle1 callout.mcdivers.eagle1.rearming", spoken(chat.get(chat.size() - 1), ChatFormatting.AQUA));
        }
    }

    @Test
    void calloutsKeepToTheCallerWithRadiusZeroAndStopWhenOff() {
        try (GameHost host = GameHost.start(null, 20L, "Dev")) {
            ServerPlayer near = otherPlayer(host, "Near", 5.0);
            host.tick();
            TerminalPlay.install(host.player(), 0, Stratagem.ORBITAL_PRECISION_STRIKE, Stratagem.SENTRY_GATLING);
            // Radius 0, set after the near player joined, limits the throw's line to the caller.
            Config.CALLOUTS_RADIUS.set(0);
            TerminalPlay.throwStratagem(host, Stratagem.ORBITAL_PRECISION_STRIKE);
            assertEquals(1, chat(host.player()).size());
            assertTrue(chat(near).isEmpty());
            Config.CALLOUTS_ENABLED.set(false);
            TerminalPlay.throwStratagem(host, Stratagem.SENTRY_GATLING);
            // With callouts off, the second throw adds no message.
            assertEquals(1, chat(host.player()).size());
        }
    }
}
