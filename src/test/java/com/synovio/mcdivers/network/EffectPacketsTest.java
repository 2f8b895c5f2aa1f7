package com.synovio.mcdivers.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;

import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** decode reads back exactly what encode wrote, and nothing more, for the effect and indicator packets. */
class EffectPacketsTest {
    private static <T extends ModPacket> void roundTrip(T packet, Function<FriendlyByteBuf, T> decoder) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        packet.encode(buf);
        assertEquals(packet, decoder.apply(buf));
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void dustCloud() {
        roundTrip(new DustCloudPacket(1.5, -64.25, 3.0E7, 11.0F, 9), DustCloudPacket::decode);
    }

    @Test
    void stratagemExplosion() {
        roundTrip(new StratagemExplosionPacket(-2.5, 70.0, 8.125, 12.0F, true, false, 0.5F, -0.25F, 0.0F),
                StratagemExplosionPacket::decode);
    }

    @Test
    void indicatorStrike() {
        roundTrip(new IndicatorStrikePacket(), IndicatorStrikePacket::decode);
    }
}
