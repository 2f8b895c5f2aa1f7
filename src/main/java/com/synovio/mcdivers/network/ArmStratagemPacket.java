/*
 * Sends the stratagem as its enum ordinal in a var-int; the server bounds-checks the index before
 * arming.
 */
package com.synovio.mcdivers.network;

import com.synovio.mcdivers.stratagem.Stratagem;
import com.synovio.mcdivers.stratagem.StratagemService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Asks the server to arm a stratagem, sent by its ordinal. */
public record ArmStratagemPacket(int stratagem) implements ModPacket.Serverbound {
    public ArmStratagemPacket(Stratagem stratagem) {
        // Ordinals depend on declaration order, so both sides need the same Stratagem enum.
        this(stratagem.ordinal());
    }

    @Override public void encode(FriendlyByteBuf buf) { buf.writeVarInt(stratagem); }

    public static ArmStratagemPacket decode(FriendlyByteBuf buf) { return new ArmStratagemPacket(buf.readVarInt()); }

    @Override
    public void handleServer(ServerPlayer sender) {
        Stratagem[] all = Stratagem.values();
        // Out-of-range values, including negatives, are dropped without a reply.
        if (stratagem >= 0 && stratagem < all.length) StratagemService.arm(sender, all[stratagem]);
    }
}
