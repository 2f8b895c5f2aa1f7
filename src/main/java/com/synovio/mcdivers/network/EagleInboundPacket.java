/*
 * Tells a client which jet id is inbound and its flight plan, handed on to EagleSky.
 */
package com.synovio.mcdivers.network;

import com.synovio.mcdivers.client.EagleSky;
import com.synovio.mcdivers.entity.EagleJetEntity;

import net.minecraft.network.FriendlyByteBuf;

/** Tells the client an Eagle jet is inbound, together with its flight plan. */
public record EagleInboundPacket(int jetId, EagleJetEntity.FlightPlan plan) implements ModPacket.Clientbound {
    @Override public void encode(FriendlyByteBuf buf) {
        // Jet id first, then the plan's own encoding; decode reads them back in the same order.
        buf.writeVarInt(jetId);
        plan.encode(buf);
    }

    public static EagleInboundPacket decode(FriendlyByteBuf buf) {
        return new EagleInboundPacket(buf.readVarInt(), EagleJetEntity.FlightPlan.decode(buf));
    }

    @Override public void handleClient() { EagleSky.inbound(jetId, plan); }
}
