// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** Chat text: contents, a style and sibling components appended after it. */
public interface Component {
	Style getStyle();

	ComponentContents getContents();

	List<Component> getSiblings();

	/** The plain text shown: the contents (translated) followed by the siblings. */
	default String getString() {
		StringBuilder out = new StringBuilder(getContents().resolve());
		for (Component sibling : getSiblings()) out.append(sibling.getString());
		return out.toString();
	}

	default MutableComponent plainCopy() {
		return MutableComponent.create(getContents());
	}

	/**
	 * Siblings are copied too; Minecraft's copy reuses them in a new list.
	 */
	default MutableComponent copy() {
		MutableComponent copy = plainCopy().setStyle(getStyle());
		for (Component sibling : getSiblings()) copy.append(sibling.copy());
		return copy;
	}

	static MutableComponent empty() {
		return MutableComponent.create(PlainTextContents.EMPTY);
	}

	static MutableComponent literal(String text) {
		return MutableComponent.create(PlainTextContents.create(text));
	}

	static MutableComponent translatable(String key) {
		return MutableComponent.create(new TranslatableContents(key, null, new Object[0]));
	}

	static MutableComponent translatable(String key, Object... args) {
		return MutableComponent.create(new TranslatableContents(key, null, args));
	}
}
