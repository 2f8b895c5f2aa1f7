// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** The vanilla layers the stand-in's own renderers bake. */
public class ModelLayers {
	public static final ModelLayerLocation PLAYER = main("player");
	public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
	public static final ModelLayerLocation ARMOR_STAND = main("armor_stand");

	private static ModelLayerLocation main(String name) {
		return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main");
	}
}
