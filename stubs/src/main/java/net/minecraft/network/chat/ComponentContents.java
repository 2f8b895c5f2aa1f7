// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network.chat;

/** What a component holds before its siblings: literal text or a translation. */
public interface ComponentContents {
	/** The text as shown, in the current language. */
	String resolve();
}
