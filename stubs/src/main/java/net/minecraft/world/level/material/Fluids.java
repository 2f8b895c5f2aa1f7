// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level.material;

public final class Fluids {
	public static final Fluid EMPTY = new Fluid("empty", 0.0F, true);
	public static final Fluid WATER = new Fluid("water", 100.0F, false);

	private Fluids() {}
}
