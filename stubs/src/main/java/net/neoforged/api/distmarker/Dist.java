// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.api.distmarker;

public enum Dist {
	CLIENT,
	DEDICATED_SERVER;
}
