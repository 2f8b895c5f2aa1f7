/*
 * Carries a player's whole StratagemData. encode delegates to data.write, and decode fills a fresh
 * StratagemData through read before wrapping it.
 */
package com.synovio.mcdivers.network;

import com.synovio.mcdivers.client.ClientPacketHandlers;
import com.synovio.mcdivers.stratagem.StratagemData;

import net.minecraft.network.FriendlyByteBuf;

/** Full sync of a player's stratagem data. */
public final class StratagemDataPacket implements ModPacket.Clientbound {
    /**
     * Stores the reference it is given without copying, so encode writes the data as it stands
     * when the packet is encoded.
     */
    private final StratagemData data;

    public StratagemDataPacket(StratagemData data) { this.data = data; }

    public StratagemData data() { return data; }

    @Override public void encode(FriendlyByteBuf buf) { data.write(buf); }

    public static StratagemDataPacket decode(FriendlyByteBuf buf) {
        // A fresh instance, so read fills a blank object.
        StratagemData data = new StratagemData();
        data.read(buf);
        return new StratagemDataPacket(data);
    }

    @Override public void handleClient() { ClientPacketHandlers.stratagemData(this); }
}
