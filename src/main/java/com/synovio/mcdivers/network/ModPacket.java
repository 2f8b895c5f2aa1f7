package com.synovio.mcdivers.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * A packet that can encode itself; the nested interfaces give each direction
 * its handler.
 */
public interface ModPacket {
    void encode(FriendlyByteBuf buf);

    /** Handled on the logical server, an untrusted client on the other end. */
    interface Serverbound extends ModPacket {
        void handleServer(ServerPlayer sender);
    }

    /** Handled on the client. */
    interface Clientbound extends ModPacket {
        void handleClient();
    }
}
