package com.synovio.mcdivers.network;

import com.synovio.mcdivers.client.DustCloudEffects;

import net.minecraft.network.FriendlyByteBuf;

/** A dust cloud kicked up where ordnance landed; groundState is the block state id of the ground. */
public record DustCloudPacket(double x, double y, double z, float radius, int groundState) implements ModPacket.Clientbound {
    @Override public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(radius);
        // The block state id is never negative, so a VarInt keeps it short.
        buf.writeVarInt(groundState);
    }

    public static DustCloudPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the reads follow encode's order.
        return new DustCloudPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readVarInt());
    }

    @Override public void handleClient() { DustCloudEffects.handle(this); }
}
