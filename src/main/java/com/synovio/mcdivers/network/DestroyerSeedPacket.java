/*
 * Carries an owner's UUID, Super Destroyer seed and ship name to a client, which stores them
 * through SuperDestroyer.setSynced.
 */
package com.synovio.mcdivers.network;

import com.synovio.mcdivers.destroyer.ShipName;
import com.synovio.mcdivers.destroyer.SuperDestroyer;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/** Syncs a player's Super Destroyer seed and ship name to the client. */
public record DestroyerSeedPacket(UUID player, long seed, ShipName name) implements ModPacket.Clientbound {
    @Override public void encode(FriendlyByteBuf buf) {
        // Write order (UUID, long, then the name's own format) must match the read order in
        // decode.
        buf.writeUUID(player);
        buf.writeLong(seed);
        name.write(buf);
    }

    public static DestroyerSeedPacket decode(FriendlyByteBuf buf) {
        return new DestroyerSeedPacket(buf.readUUID(), buf.readLong(), ShipName.read(buf));
    }

    @Override public void handleClient() { SuperDestroyer.setSynced(player, seed, name); }
}
