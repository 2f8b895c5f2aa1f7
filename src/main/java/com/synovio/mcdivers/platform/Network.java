/*
 * Connects the mod's own packet descriptions to NeoForge's payload system. register hooks a
 * listener on the mod event bus, and when the payload registration event fires, each entry of
 * ModNetwork.PACKETS gets a payload type, a stream codec and a handler. The same pass fills TYPES,
 * which the send methods read through wrap to tag an outgoing packet with its payload type, so
 * sending works only for packet classes registered this way and only after that event has run.
 * Incoming payloads are decoded back into packets and passed to their handleServer or handleClient
 * method.
 */
package com.synovio.mcdivers.platform;

import com.synovio.mcdivers.network.ModNetwork;
import com.synovio.mcdivers.network.ModPacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers and sends {@link ModPacket} messages over the NeoForge custom-payload channel. */
public final class Network {
    /**
     * Maps each packet's class to its payload type. It is written during registration and read by
     * wrap, keyed by exact runtime class, so a subclass of a registered packet class finds no
     * entry.
     */
    private static final Map<Class<?>, CustomPacketPayload.Type<?>> TYPES = new HashMap<>();

    private Network() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(Network::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(ModNetwork.PROTOCOL);
        for (ModNetwork.Type<?> type : ModNetwork.PACKETS) {
            register(registrar, type);
        }
    }

    private static <T extends ModPacket> void register(PayloadRegistrar registrar, ModNetwork.Type<T> packetType) {
        // The payload id is mcdivers:<name>, so a name of "call" yields mcdivers:call and each
        // entry's name decides its network id.
        CustomPacketPayload.Type<Payload<T>> type = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("mcdivers", packetType.name()));
        // Encoding is left to the packet itself. Decoding runs the entry's decoder and rewraps the
        // result with this same type, so a decoded record always carries the type it was
        // registered under.
        StreamCodec<RegistryFriendlyByteBuf, Payload<T>> codec = StreamCodec.of(
                (buf, payload) -> payload.packet().encode(buf),
                buf -> new Payload<>(type, packetType.decoder().apply(buf)));
        TYPES.put(packetType.type(), type);
        if (packetType.serverbound()) {
            // The handler acts only when the context player is a ServerPlayer, and it casts the
            // packet to Serverbound, so entries flagged serverbound are expected to implement it.
            registrar.playToServer(type, codec, (payload, context) -> {
                Player player = context.player();
                if (player instanceof ServerPlayer sender) {
                    ((ModPacket.Serverbound) payload.packet()).handleServer(sender);
                }
            });
        } else {
            // Entries not flagged serverbound are registered for the client direction only, with
            // the packet cast to Clientbound.
            registrar.playToClient(type, codec, (payload, context) ->
                    ((ModPacket.Clientbound) payload.packet()).handleClient());
        }
    }

    private static <T extends ModPacket> Payload<T> wrap(T packet) {
        // The cast is unchecked because the map stores wildcard types; register created the entry
        // for this exact class.
        return new Payload<>((CustomPacketPayload.Type<Payload<T>>) TYPES.get(packet.getClass()), packet);
    }

    public static void sendToServer(ModPacket.Serverbound packet) {
        PacketDistributor.sendToServer(wrap(packet));
    }

    public static void sendToPlayer(ServerPlayer player, ModPacket.Clientbound packet) {
        PacketDistributor.sendToPlayer(player, wrap(packet));
    }

    public static void sendToTracking(Entity entity, ModPacket.Clientbound packet) {
        PacketDistributor.sendToPlayersTrackingEntity(entity, wrap(packet));
    }

    public static void sendToNear(ServerLevel level, double x, double y, double z, double radius,
            ModPacket.Clientbound packet) {
        // The null excluded player means nobody within radius of (x, y, z) is skipped.
        PacketDistributor.sendToPlayersNear(level, null, x, y, z, radius, wrap(packet));
    }

    /**
     * Pairs the packet with its type; the type component's accessor supplies the type() method
     * that CustomPacketPayload requires.
     */
    private record Payload<T extends ModPacket>(CustomPacketPayload.Type<Payload<T>> type, T packet)
            implements CustomPacketPayload {}
}
