// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core;

public interface Position {
	double x();

	double y();

	double z();
}
