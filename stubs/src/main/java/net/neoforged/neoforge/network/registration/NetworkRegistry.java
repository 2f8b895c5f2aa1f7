// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payload types. Writing puts the type's id then the payload (by its codec) into the buffer;
 * reading takes them back and refuses a type not registered for that direction.
 */
public final class NetworkRegistry {
	public enum Direction {
		TO_CLIENT, TO_SERVER, BOTH;

		boolean allows(boolean toServer) {
			return this == BOTH || (this == TO_SERVER) == toServer;
		}
	}

	public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction,
			String version, boolean optional) {
	}

	private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();

	private NetworkRegistry() {
	}

	/**
	 * The version and optional flag are kept in the Registration and go no further in this stub.
	 * NeoForge compares them with the other side's payloads when a connection is set up and
	 * disconnects on a mismatch of a required one. Here both sides are taken to agree.
	 */
	static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction,
			String version, boolean optional) {
		if (PAYLOADS.containsKey(type.id())) throw new IllegalStateException("Payload type " + type.id() + " is already registered");
		PAYLOADS.put(type.id(), new Registration<>(type, codec, handler, direction, version, optional));
	}

	public static Registration<?> get(ResourceLocation id) {
		return PAYLOADS.get(id);
	}

	public static Map<ResourceLocation, Registration<?>> payloads() {
		return Map.copyOf(PAYLOADS);
	}

	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void write(RegistryFriendlyByteBuf buf, T payload, boolean toServer) {
		Registration<T> registration = (Registration<T>) PAYLOADS.get(payload.type().id());
		if (registration == null || !registration.direction().allows(toServer)) {
			throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the " + (toServer ? "server" : "client"));
		}
		buf.writeResourceLocation(registration.type().id());
		((StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).encode(buf, payload);
	}

	/** Reads one payload and hands it to its handler. */
	@SuppressWarnings("unchecked")
	public static void readAndHandle(RegistryFriendlyByteBuf buf, boolean toServer, IPayloadContext context) {
		ResourceLocation id = buf.readResourceLocation();
		Registration<CustomPacketPayload> registration = (Registration<CustomPacketPayload>) PAYLOADS.get(id);
		if (registration == null || !registration.direction().allows(toServer)) {
			throw new IllegalStateException("Received unknown payload " + id);
		}
		CustomPacketPayload payload = ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec()).decode(buf);
		if (buf.readableBytes() > 0) {
			throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
		}
		registration.handler().handle(payload, context);
	}
}
