// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network.chat;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Components on the wire: contents (literal text, or a key with its arguments), style and siblings. */
public final class ComponentSerialization {
	public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
			StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);
	public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC = ByteBufCodecs.optional(STREAM_CODEC);

	private ComponentSerialization() {}

	private static void write(RegistryFriendlyByteBuf buf, Component component) {
		if (component.getContents() instanceof TranslatableContents t) {
			buf.writeBoolean(true);
			buf.writeUtf(t.getKey());
			buf.writeBoolean(t.getFallback() != null);
			if (t.getFallback() != null) buf.writeUtf(t.getFallback());
			buf.writeVarInt(t.getArgs().length);
			for (Object arg : t.getArgs()) write(buf, arg instanceof Component c ? c : Component.literal(String.valueOf(arg)));
		} else {
			buf.writeBoolean(false);
			buf.writeUtf(component.getContents().resolve());
		}
		Style style = component.getStyle();
		buf.writeInt(style.color() == null ? -1 : style.color().getValue());
		buf.writeByte(flag(style.bold(), 0) | flag(style.italic(), 2) | flag(style.underlined(), 4) | flag(style.strikethrough(), 6));
		buf.writeByte(flag(style.obfuscated(), 0));
		buf.writeVarInt(component.getSiblings().size());
		for (Component sibling : component.getSiblings()) write(buf, sibling);
	}

	private static Component read(RegistryFriendlyByteBuf buf) {
		MutableComponent component;
		if (buf.readBoolean()) {
			String key = buf.readUtf();
			String fallback = buf.readBoolean() ? buf.readUtf() : null;
			Object[] args = new Object[buf.readVarInt()];
			for (int k = 0; k < args.length; k++) args[k] = read(buf);
			component = MutableComponent.create(new TranslatableContents(key, fallback, args));
		} else {
			component = MutableComponent.create(PlainTextContents.create(buf.readUtf()));
		}
		int color = buf.readInt();
		int flags = buf.readByte() & 255;
		int obfuscated = buf.readByte() & 3;
		component.setStyle(new Style(color < 0 ? null : TextColor.fromRgb(color), unflag(flags, 0), unflag(flags, 2),
				unflag(flags, 4), unflag(flags, 6), unflag(obfuscated, 0)));
		int siblings = buf.readVarInt();
		for (int k = 0; k < siblings; k++) component.append(read(buf));
		return component;
	}

	/** Two bits per flag: 0 unset, 1 false, 2 true. */
	private static int flag(Boolean value, int shift) {
		return (value == null ? 0 : value ? 2 : 1) << shift;
	}

	private static Boolean unflag(int flags, int shift) {
		int v = flags >> shift & 3;
		return v == 0 ? null : v == 2;
	}
}
