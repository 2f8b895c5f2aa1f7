/*
 * Applies stratagem data sent by the server to the local player's copy.
 */
package com.synovio.mcdivers.client;

import com.synovio.mcdivers.network.StratagemDataPacket;
import com.synovio.mcdivers.platform.PlayerData;
import com.synovio.mcdivers.stratagem.StratagemData;

import net.minecraft.client.Minecraft;

/**
 * Client-only packet handlers.
 */
public final class ClientPacketHandlers {

    private ClientPacketHandlers() {}

    public static void stratagemData(StratagemDataPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        StratagemData data = PlayerData.stratagemData(mc.player);
        // After the copy, the armed flag is set directly from the packet, so it matches what was
        // received.
        data.copyFrom(packet.data());
        data.setArmed(packet.data().armed());
    }
}
