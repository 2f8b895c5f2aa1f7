// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.item;

public interface TooltipFlag {
	TooltipFlag NORMAL = new Default(false, false);
	TooltipFlag ADVANCED = new Default(true, false);

	record Default(boolean advanced, boolean creative) implements TooltipFlag {
	}
}
