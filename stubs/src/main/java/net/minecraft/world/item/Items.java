// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.item;

public final class Items {
	/** The item of empty stacks. */
	public static final Item AIR = new Item(new Item.Properties());

	private Items() {}
}
