/*
 * Tests emotes end to end on an in-process game host, using key presses and mouse moves on the
 * client and packet handlers called directly on the server. The wheel helper opens the emote
 * screen, picks a side and ticks once so the result can be checked at once. `request` skips the
 * client and transport altogether. Checks read the server's state through `Emotes.of`, the
 * client's copy through `EmoteClient`, what `InProcessNetwork` sent, and the action-bar keys each
 * player got. Timing, cooldowns and hug breaks are counted in `host.tick` steps, and player and
 * trooper positions decide who can hug whom.
 */
package com.synovio.mcdivers.emote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.HostPlay;
import com.synovio.mcdivers.client.EmoteClient;
import com.synovio.mcdivers.client.EmoteInput;
import com.synovio.mcdivers.client.EmoteWheelScreen;
import com.synovio.mcdivers.entity.SeafAction;
import com.synovio.mcdivers.entity.SeafTrooperEntity;
import com.synovio.mcdivers.network.EmotePacket;
import com.synovio.mcdivers.network.PlayerEmotePacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.InProcessNetwork;

import org.junit.jupiter.api.Test;

/** Emotes: the wheel on the client, the server's rules for salute and hug, what the clients are told, troopers answering. */
class EmoteTest {
    /** Opens the wheel with its key, points left (Salute) or right (Hug), draws a frame and lets the key go. */
    static GuiGraphics wheel(GameHost host, Emote emote) {
        HostPlay.press(host, EmoteInput.WHEEL);
        host.tick();
        // The key press and one tick must have opened the wheel screen, so a missing screen fails
        // here before the mouse is moved.
        assertInstanceOf(EmoteWheelScreen.class, host.client.screen);
        long window = host.client.getWindow().getWindow();
        // Only SALUTE aims left: any other emote passed in moves the pointer 150 pixels right of
        // centre.
        int offset = emote == Emote.SALUTE ? -150 : 150;
        // The height stays at the window's centre, so only the sideways offset picks the entry.
        host.client.mouseHandler.onMove(window, host.client.getWindow().getWidth() / 2.0 + offset, host.client.getWindow().getHeight() / 2.0);
        // The frame is drawn while the screen is still open, because the returned graphics are the
        // only record of what the wheel showed.
        GuiGraphics frame = host.client.renderFrame(0.0F);
        HostPlay.release(host, EmoteInput.WHEEL);
        // Letting the key go closes the screen at once, before any tick runs.
        assertEquals(null, host.client.screen, "closed on release");
        // This tick lets the pick be handled, so callers can check the server's emote right after
        // this returns.
        host.tick();
        return frame;
    }

    /** Whether the server told the player about the performer's emote. */
    static boolean told(ServerPlayer to, Entity performer, Emote emote, int partner, boolean leads) {
        // The expected packet carries the same fields with 0 as its last argument and is matched
        // as text, so the last field sent must also print as 0.
        String packet = new PlayerEmotePacket(performer.getId(), emote, partner, leads, 0).toString();
        // The recipient is compared by identity. Every send recorded since the last `clearSent`
        // counts, so earlier packets can match too.
        return InProcessNetwork.sent().stream().anyMatch(s -> s.to() == to && s.payload().toString().contains(packet));
    }

    /** The player's client sent the emote request (handled as the server handles the packet). */
    static void request(ServerPlayer player, Emote emote, int target) {
        // The handler runs at once with this player as sender, so the result can be asserted with
        // no tick in between.
        new EmotePacket(emote, target).handleServer(player);
    }

    /**
     * Matches the translation key only; any arguments the message carries are ignored.
     */
    static boolean actionBar(ServerPlayer player, String key) {
        return player.connection.actionBarMessages().stream()
                .anyMatch(m -> m.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    /**
     * Each trooper gets a fresh random UUID and a game time 24000 ticks past the level's current
     * one. It is positioned before it is added, so it enters the world at (x, 65, z) with the
     * given yaw.
     */
    static SeafTrooperEntity trooper(ServerLevel level, double x, double z, float yaw) {
        SeafTrooperEntity trooper = SeafTrooperEntity.create(level, null, UUID.randomUUID(), false, 0, 0, level.getGameTime() + 24000L);
        trooper.moveTo(x, 65.0, z, yaw, 0.0F);
        level.addFreshEntity(trooper);
        return trooper;
    }

    @Test
    void aSaluteThroughTheWheelReachesTheServerAndBothPlayersClients() {
        try (GameHost host = GameHost.start(null, 170L, "Dev")) {
            ServerPlayer player = host.player();
            // The second player stands 4 blocks away in z, close enough to track the performer and
            // get its emote packets.
            ServerPlayer other = HostPlay.join(host, "Buddy", 0.5, 4.5, 180.0F);
            // The camera is set first so the later check shows the salute left it alone.
            host.client.options.setCameraType(CameraType.FIRST_PERSON);
            host.tick(2);
            // Packets from the joins are dropped so `told` only sees what the wheel caused.
            InProcessNetwork.clearSent();
            GuiGraphics frame = wheel(host, Emote.SALUTE);
            List<String> texts = frame.texts().stream().map(GuiGraphics.Text::text).toList();
            assertTrue(texts.containsAll(List.of("Emotes", "Salute", "Hug")), "drawn: " + texts);
            // The lit entry is found by its fill colour; `anyMatch` proves at least one such rect
            // was drawn.
            assertTrue(frame.drawn().stream().anyMatch(d -> d instanceof GuiGraphics.Rect r && r.color() == 0xE0FFE600), "one entry lit");

            assertEquals(Emote.SALUTE, Emotes.of(player));
            // -1 and false are the partner and lead values an emote without a partner is sent
            // with, the same -1 that solo requests use as their target.
            assertTrue(told(player, player, Emote.SALUTE, -1, false), "the performer's client");
            assertTrue(told(other, player, Emote.SALUTE, -1, false), "the tracking player's client");
            assertEquals(Emote.SALUTE, EmoteClient.localEmote(), "the client holds the salute");
            assertEquals(CameraType.FIRST_PERSON, host.client.options.getCameraType(), "a salute keeps first person");

            // Counting the tick inside `wheel`, the salute still holds after 39 ticks.
            host.tick(38);
            assertEquals(Emote.SALUTE, EmoteClient.localEmote());
            // After 41 ticks it is gone on both sides, which brackets the 40-tick length.
            host.tick(2);
            assertEquals(Emote.NONE, Emotes.of(player), "40 ticks");
            assertEquals(Emote.NONE, EmoteClient.localEmote());
            // The end is sent as NONE to the tracking player too.
            assertTrue(told(other, player, Emote.NONE, -1, false));
        }
    }

    @Test
    void aHugRequestAnsweredThroughTheWheelEndsForBothWhenOneMoves() {
        try (GameHost host = GameHost.start(null, 171L, "Dev")) {
            ServerPlayer player = host.player();
            // The other player stands 2 blocks away in z facing 180, toward the player, which sets
            // where the player is later moved.
            ServerPlayer other = HostPlay.join(host, "Buddy", 0.5, 2.0, 180.0F);
            host.client.options.setCameraType(CameraType.FIRST_PERSON);
            host.tick(2);
            // The client's copy of the other player is looked up by the entity id shared with the
            // server.
            LivingEntity otherOnClient = (LivingEntity) host.client.level.getEntity(other.getId());

            // The other player's client asks the player for a hug.
            request(other, Emote.HUG, player.getId());
            host.tick();
            // A hug request with a target puts the requester into HUG_WAIT until it is answered.
            assertEquals(Emote.HUG_WAIT, Emotes.of(other));
            assertTrue(actionBar(player, "message.mcdivers.emote.hug_request"));
            assertTrue(EmoteClient.hidesItems(otherOnClient), "the client knows the other waits");

            // Hug picked on the wheel, aimed at him: moved in front of him, both hug.
            wheel(host, Emote.HUG);
            assertEquals(Emote.HUG, Emotes.of(other));
            assertEquals(Emote.HUG, Emotes.of(player));
            // The answering player is moved 0.62 blocks in front of the requester: 2.0 - 0.62 =
            // 1.38.
            assertEquals(1.38, player.getZ(), 1.0e-6);
            // The requester is sent as leading, with the answering player's id as partner, to both
            // clients.
            assertTrue(told(player, other, Emote.HUG, player.getId(), true), "the player's client sees him hug");
            assertTrue(told(other, other, Emote.HUG, player.getId(), true));
            // One more tick is needed before the local client holds the hug and turns the camera.
            host.tick();
            assertEquals(Emote.HUG, EmoteClient.localEmote());
            assertEquals(CameraType.THIRD_PERSON_FRONT, host.client.options.getCameraType(), "the hug turns the camera");

            // He steps aside: his hug breaks, and so does the player's.
            other.moveTo(1.5, 65.0, 2.0, 180.0F, 0.0F);
            host.tick();
            assertEquals(Emote.NONE, Emotes.of(other));
            // The partner's hug ends in that same tick.
            assertEquals(Emote.NONE, Emotes.of(player));
            host.tick();
            assertEquals(Emote.NONE, EmoteClient.localEmote());
            // The camera returns to first person, the mode set before the hug.
            assertEquals(CameraType.FIRST_PERSON, host.client.options.getCameraType(), "and back");
        }
    }

    @Test
    void requestsAreRefusedTooSoonAndWhileSneakingSpectatingOrDead() {
        try (GameHost host = GameHost.start(null, 172L, "Dev")) {
            ServerPlayer other = HostPlay.join(host, "Buddy", 4.5, 4.5, 0.0F);
            host.tick(2);
            request(other, Emote.SALUTE, -1);
            assertEquals(Emote.SALUTE, Emotes.of(other));
            // NONE is accepted right after the salute request with no tick between, and it stops
            // the emote at once.
            request(other, Emote.NONE, -1);
            assertEquals(Emote.NONE, Emotes.of(other), "NONE stops");
            host.tick(5);
            // Five ticks after the NONE request: the stop counted as a request for the 10-tick
            // wait.
            request(other, Emote.SALUTE, -1);
            assertEquals(Emote.NONE, Emotes.of(other), "within 10 ticks of the last request");

            // The player at the keyboard holds sneak without moving.
            ServerPlayer player = host.player();
            // A real key press is used so the server learns of the sneak the way it would in play;
            // two ticks carry it there.
            HostPlay.press(host, host.client.options.keyShift);
            host.tick(2);
            request(player, Emote.SALUTE, -1);
            assertEquals(Emote.NONE, Emotes.of(player), "sneaking");
            HostPlay.release(host, host.client.options.keyShift);
            host.tick(10);
            // The refused request counted: 10 ticks later it goes through.
            request(player, Emote.SALUTE, -1);
            assertEquals(Emote.SALUTE, Emotes.of(player));
            // The other player's last try, refused earlier, was 2 + 10 = 12 ticks ago, so this one
            // also passes.
            request(other, Emote.SALUTE, -1);
            assertEquals(Emote.SALUTE, Emotes.of(other));

            other.setGameMode(GameType.SPECTATOR);
            // A running emote ends on the first tick after the switch to spectator.
            host.tick();
            assertEquals(Emote.NONE, Emotes.of(other), "spectating ends it");
            // The 10 ticks let the cooldown pass, so the next refusal is down to spectating alone.
            host.tick(10);
            request(other, Emote.SALUTE, -1);
            assertEquals(Emote.NONE, Emotes.of(other), "spectating");
            // Survival is restored before the kill so that the last refusal is down to death, not
            // spectating.
            other.setGameMode(GameType.SURVIVAL);
            other.kill();
            host.tick(10);
            request(other, Emote.SALUTE, -1);
            assertEquals(Emote.NONE, Emotes.of(other), "dead");
        }
    }

    @Test
    void troopersSaluteBackAndHugUnlessBlockedOrBusy() {
        try (GameHost host = GameHost.start(null, 173L, "Dev")) {
            ServerLevel level = host.server.overworld();
            ServerPlayer player = HostPlay.join(host, "Buddy", 8.5, 0.5, 0.0F);
            // The trooper stands 2 blocks ahead of the player, and the two face each other.
            SeafTrooperEntity trooper = trooper(level, 8.5, 2.5, 180.0F);
            host.tick(2);
            request(player, Emote.SALUTE, -1);
            // Waits at most 8 ticks for the trooper to answer, stopping early once it salutes.
            for (int i = 0; i < 8 && trooper.action() != SeafAction.SALUTE; i++) host.tick();
            assertEquals(SeafAction.SALUTE, trooper.action(), "saluted back");
            // 40 ticks let both salutes finish and the player's cooldown pass before the hug
            // request.
            host.tick(40);

            // A hug: the trooper is placed in front and both hug; the player moving ends the trooper's side too.
            request(player, Emote.HUG, trooper.getId());
            assertEquals(Emote.HUG, Emotes.of(player));
            assertEquals(SeafAction.HUG, trooper.action());
            // The trooper is moved 0.62 blocks in front of the player, who faces +z from 0.5: 0.5
            // + 0.62 = 1.12.
            assertEquals(1.12, trooper.getZ(), 1.0e-6);
            // The player steps one block back; one tick later both sides have ended.
            player.moveTo(8.5, 65.0, -0.5, 0.0F, 0.0F);
            host.tick();
            assertEquals(Emote.NONE, Emotes.of(player));
            assertEquals(SeafAction.NONE, trooper.action());

            // Busy hugging someone else.
            ServerPlayer second = HostPlay.join(host, "Second", 9.5, 1.0, 0.0F);
            // These ticks let the player's cooldown from the last hug pass before the request
            // below.
            host.tick(10);
            // The second player's hug takes the free trooper, so the player's request below finds
            // it busy.
            request(second, Emote.HUG, trooper.getId());
            assertEquals(SeafAction.HUG, trooper.action());
            request(player, Emote.HUG, trooper.getId());
            assertTrue(actionBar(player, "message.mcdivers.emote.hug_busy"));
            assertEquals(Emote.NONE, Emotes.of(player));

            // No room in front of the player.
            request(second, Emote.NONE, -1);
            host.tick(10);
            // The stone fills the spot the trooper would be placed in: 0.62 ahead of the player at
            // z -0.5 gives 0.12, which `BlockPos.containing` floors into block (8, 65, 0).
            level.setBlock(BlockPos.containing(player.getX(), 65.0, player.getZ() + 0.62), Blocks.STONE.defaultBlockState(), 3);
            request(player, Emote.HUG, trooper.getId());
            assertTrue(actionBar(player, "message.mcdivers.emote.hug_blocked"));
            assertEquals(Emote.NONE, Emotes.of(player));
        }
    }
}
