package com.synovio.mcdivers.network;

import com.synovio.mcdivers.client.ExplosionEffects;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A stratagem explosion as one player sees it: where and how strong, whether it breaks blocks,
 * whether our own effects are drawn (false when Superb Warfare drew them), and the knockback the
 * blast gave this player (zero when it did not reach them).
 */
public record StratagemExplosionPacket(double x, double y, double z, float power, boolean breaksBlocks, boolean effects,
                                       float knockbackX, float knockbackY, float knockbackZ) implements ModPacket.Clientbound {
    /**
     * The field order written here must match the order that decode reads.
     */
    @Override public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(power);
        buf.writeBoolean(breaksBlocks);
        buf.writeBoolean(effects);
        buf.writeFloat(knockbackX);
        buf.writeFloat(knockbackY);
        buf.writeFloat(knockbackZ);
    }

    public static StratagemExplosionPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so this reads the nine fields in the order encode
        // writes them.
        return new StratagemExplosionPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(),
                buf.readBoolean(), buf.readBoolean(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    @Override public void handleClient() { ExplosionEffects.handle(this); }
}
