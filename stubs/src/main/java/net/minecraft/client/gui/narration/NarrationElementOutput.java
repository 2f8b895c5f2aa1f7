// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Where a widget puts what the narrator reads about it. */
public interface NarrationElementOutput {
	void add(NarratedElementType type, Component contents);
}
