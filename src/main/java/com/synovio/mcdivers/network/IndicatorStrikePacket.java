package com.synovio.mcdivers.network;

import com.synovio.mcdivers.stratagem.StratagemService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Asks the server to strike the target marked with the held indicator. It carries nothing: the
 * server checks the armed stratagem, the indicator and its target itself.
 */
public record IndicatorStrikePacket() implements ModPacket.Serverbound {
    @Override public void encode(FriendlyByteBuf buf) {
        // No fields, so nothing is written.
    }

    /**
     * Nothing is read, matching encode, which writes nothing.
     */
    public static IndicatorStrikePacket decode(FriendlyByteBuf buf) {
        return new IndicatorStrikePacket();
    }

    /**
     * The packet carries no data to trust; the sender comes from the connection.
     */
    @Override public void handleServer(ServerPlayer sender) { StratagemService.strikeAtIndicator(sender); }
}
