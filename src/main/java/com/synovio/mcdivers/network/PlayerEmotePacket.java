/*
 * Tells clients about a player's emote state, sent as entity id, emote ordinal, shifted partner
 * id, leader flag and age; EmoteClient takes it on arrival.
 */
package com.synovio.mcdivers.network;

import com.synovio.mcdivers.client.EmoteClient;
import com.synovio.mcdivers.emote.Emote;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Tells clients about a player's emote: the emote, its partner, whether this
 * player leads, and its age.
 */
public record PlayerEmotePacket(int player, Emote emote, int partner, boolean leads, int age) implements ModPacket.Clientbound {
    @Override public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(player);
        buf.writeByte(emote.ordinal());
        // Shifted by one, as in EmotePacket, so a partner of -1 is written as 0.
        buf.writeVarInt(partner + 1);
        buf.writeBoolean(leads);
        buf.writeVarInt(age);
    }

    public static PlayerEmotePacket decode(FriendlyByteBuf buf) {
        // Reads fields in the write order and undoes the partner shift.
        return new PlayerEmotePacket(buf.readVarInt(), Emote.byId(buf.readByte()), buf.readVarInt() - 1,
                buf.readBoolean(), buf.readVarInt());
    }

    @Override public void handleClient() { EmoteClient.received(this); }
}
