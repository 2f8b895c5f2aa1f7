/*
 * Lists every packet as a Type (name, class, decoder, direction) and offers helpers that build
 * sync packets and send them through the platform Network layer. Stratagem data goes only to its
 * own player. Destroyer data goes either to one chosen viewer or to the owner plus everyone
 * tracking the owner.
 */
package com.synovio.mcdivers.network;

import com.synovio.mcdivers.destroyer.SuperDestroyer;
import com.synovio.mcdivers.platform.Network;
import com.synovio.mcdivers.platform.PlayerData;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Packet registry and send helpers. Each {@link Type} gives a packet's name,
 * class, decoder and direction.
 */
public final class ModNetwork {
    public static final String PROTOCOL = "13";

    /**
     * serverbound true marks a client-to-server packet that implements Serverbound, and false a
     * Clientbound one. The decoder must read exactly what the packet's encode wrote.
     */
    public record Type<T extends ModPacket>(String name, Class<T> type,
                                            Function<FriendlyByteBuf, T> decoder, boolean serverbound) {
    }

    /**
     * Immutable list of 11 entries, 4 of them serverbound: arm_stratagem, indicator_strike,
     * rename_destroyer and emote.
     */
    public static final List<Type<?>> PACKETS = List.of(
            new Type<>("arm_stratagem", ArmStratagemPacket.class, ArmStratagemPacket::decode, true),
            new Type<>("stratagem_data", StratagemDataPacket.class, StratagemDataPacket::decode, false),
            new Type<>("destroyer_seed", DestroyerSeedPacket.class, DestroyerSeedPacket::decode, false),
            new Type<>("dust_cloud", DustCloudPacket.class, DustCloudPacket::decode, false),
            new Type<>("stratagem_explosion", StratagemExplosionPacket.class, StratagemExplosionPacket::decode, false),
            new Type<>("indicator_strike", IndicatorStrikePacket.class, IndicatorStrikePacket::decode, true),
            new Type<>("strafe_volley", StrafeVolleyPacket.class, StrafeVolleyPacket::decode, false),
            new Type<>("rename_destroyer", RenameDestroyerPacket.class, RenameDestroyerPacket::decode, true),
            new Type<>("eagle_inbound", EagleInboundPacket.class, EagleInboundPacket::decode, false),
            new Type<>("emote", EmotePacket.class, EmotePacket::decode, true),
            new Type<>("player_emote", PlayerEmotePacket.class, PlayerEmotePacket::decode, false));

    /**
     * Static helpers only; never instantiated.
     */
    private ModNetwork() {
    }

    /** Sends the player their own stratagem data. */
    public static void syncStratagemData(ServerPlayer player) {
        // Wraps the player's current StratagemData.
        Network.sendToPlayer(player, new StratagemDataPacket(PlayerData.stratagemData(player)));
    }

    /** Sends the owner's destroyer seed and name to one player. */
    public static void sendDestroyerSeed(ServerPlayer to, Player owner) {
        Network.sendToPlayer(to, destroyerPacket(owner));
    }

    /** Sends the owner's destroyer seed and name to the owner and everyone tracking them. */
    public static void broadcastDestroyer(ServerPlayer owner) {
        // One packet is built and sent both to the owner directly and to the players tracking
        // them.
        DestroyerSeedPacket packet = destroyerPacket(owner);
        Network.sendToPlayer(owner, packet);
        Network.sendToTracking(owner, packet);
    }

    private static DestroyerSeedPacket destroyerPacket(Player owner) {
        // Seed and name are read at send time, so changing either needs a fresh send, as
        // RenameDestroyerPacket does after storing a name.
        return new DestroyerSeedPacket(owner.getUUID(), SuperDestroyer.seedOf(owner),
                SuperDestroyer.shipName(owner));
    }
}
