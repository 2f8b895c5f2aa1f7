// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.inventory;

public enum ClickAction {
	PRIMARY,
	SECONDARY
}
