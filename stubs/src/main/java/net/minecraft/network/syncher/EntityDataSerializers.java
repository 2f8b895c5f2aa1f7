// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/** The value types entities sync, numbered in registration order for the wire. */
public final class EntityDataSerializers {
	private static final List<EntityDataSerializer<?>> SERIALIZERS = new ArrayList<>();

	public static final EntityDataSerializer<Byte> BYTE = register(ByteBufCodecs.BYTE);
	public static final EntityDataSerializer<Integer> INT = register(ByteBufCodecs.VAR_INT);
	public static final EntityDataSerializer<Long> LONG = register(ByteBufCodecs.VAR_LONG);
	public static final EntityDataSerializer<Float> FLOAT = register(ByteBufCodecs.FLOAT);
	public static final EntityDataSerializer<String> STRING = register(ByteBufCodecs.STRING_UTF8);
	public static final EntityDataSerializer<Boolean> BOOLEAN = register(ByteBufCodecs.BOOL);
	public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = register(ByteBufCodecs.optional(StreamCodec.of(
			(RegistryFriendlyByteBuf buf, UUID id) -> buf.writeUUID(id), FriendlyByteBuf::readUUID)));
	public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() {
		@Override
		public StreamCodec<? super RegistryFriendlyByteBuf, ItemStack> codec() {
			return ItemStack.OPTIONAL_STREAM_CODEC;
		}

		@Override
		public ItemStack copy(ItemStack value) {
			return value.copy();
		}
	};
	public static final EntityDataSerializer<Vector3f> VECTOR3 = new EntityDataSerializer<>() {
		@Override
		public StreamCodec<? super RegistryFriendlyByteBuf, Vector3f> codec() {
			return StreamCodec.of((RegistryFriendlyByteBuf buf, Vector3f v) -> {
				buf.writeFloat(v.x());
				buf.writeFloat(v.y());
				buf.writeFloat(v.z());
			}, buf -> new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()));
		}

		@Override
		public Vector3f copy(Vector3f value) {
			return new Vector3f(value);
		}
	};

	static {
		// This block runs after all the field initialisers above. So the ids are BYTE 0 to BOOLEAN
		// 5, OPTIONAL_UUID 6, ITEM_STACK 7 and VECTOR3 8. The game registers other types, such as
		// components, in between, so these ids are not the game's.
		registerSerializer(ITEM_STACK);
		registerSerializer(VECTOR3);
	}

	private EntityDataSerializers() {}

	private static <T> EntityDataSerializer<T> register(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
		EntityDataSerializer<T> serializer = EntityDataSerializer.forValueType(codec);
		registerSerializer(serializer);
		return serializer;
	}

	public static synchronized void registerSerializer(EntityDataSerializer<?> serializer) {
		if (!SERIALIZERS.contains(serializer)) SERIALIZERS.add(serializer);
	}

	/** The wire id of a serializer, or -1. */
	public static int getSerializedId(EntityDataSerializer<?> serializer) {
		return SERIALIZERS.indexOf(serializer);
	}
}
