/*
 * Asks the server to start an emote. The emote goes as an ordinal byte and the target shifted by
 * one, then Emotes.request receives both.
 */
package com.synovio.mcdivers.network;

import com.synovio.mcdivers.emote.Emote;
import com.synovio.mcdivers.emote.Emotes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Asks the server to start an emote, with an optional target. */
public record EmotePacket(Emote emote, int target) implements ModPacket.Serverbound {
    @Override public void encode(FriendlyByteBuf buf) {
        buf.writeByte(emote.ordinal());
        // Adds one so that a target of -1 is written as 0; decode subtracts one to restore it.
        buf.writeVarInt(target + 1);
    }

    public static EmotePacket decode(FriendlyByteBuf buf) {
        return new EmotePacket(Emote.byId(buf.readByte()), buf.readVarInt() - 1);
    }

    @Override public void handleServer(ServerPlayer sender) { Emotes.request(sender, emote, target); }
}
