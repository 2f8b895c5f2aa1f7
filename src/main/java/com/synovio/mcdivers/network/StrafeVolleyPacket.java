/*
 * Sends a jet id, a flag and a list of impact points to clients for StrafeEffects.
 */
package com.synovio.mcdivers.network;

import com.synovio.mcdivers.client.StrafeEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/** The impact points of a jet's strafe volley. */
public record StrafeVolleyPacket(int jetId, boolean superbWarfare, List<Vec3> impacts) implements ModPacket.Clientbound {
    @Override public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(jetId);
        buf.writeBoolean(superbWarfare);
        // A var-int count, then three doubles (24 bytes) for each point.
        buf.writeVarInt(impacts.size());
        for (Vec3 p : impacts) {
            buf.writeDouble(p.x);
            buf.writeDouble(p.y);
            buf.writeDouble(p.z);
        }
    }

    public static StrafeVolleyPacket decode(FriendlyByteBuf buf) {
        int jetId = buf.readVarInt();
        boolean superbWarfare = buf.readBoolean();
        // Reads at most 64 points, which bounds the list allocated from the count field.
        int n = Math.min(buf.readVarInt(), 64);
        List<Vec3> impacts = new ArrayList<>(n);
        for (int i = 0; i < n; i++) impacts.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        return new StrafeVolleyPacket(jetId, superbWarfare, impacts);
    }

    @Override public void handleClient() { StrafeEffects.handle(this); }
}
