// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level;

public enum LightLayer {
	SKY,
	BLOCK
}
