/*
 * Returns how far render time is into the current game tick, for interpolation.
 */
package com.synovio.mcdivers.client;

import net.minecraft.client.Minecraft;

public final class ClientTime {

    private ClientTime() {}

    public static float partialTick() {
        return Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
    }
}
