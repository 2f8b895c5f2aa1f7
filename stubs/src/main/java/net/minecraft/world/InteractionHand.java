// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world;

public enum InteractionHand {
	MAIN_HAND,
	OFF_HAND
}
