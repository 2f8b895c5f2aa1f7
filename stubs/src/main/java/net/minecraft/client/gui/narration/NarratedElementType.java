// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
	TITLE,
	POSITION,
	HINT,
	USAGE
}
