// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/** A model's id with its variant; standalone models use the variant "standalone". */
public record ModelResourceLocation(ResourceLocation id, String variant) {
	public static final String STANDALONE_VARIANT = "standalone";

	public static ModelResourceLocation standalone(ResourceLocation id) {
		return new ModelResourceLocation(id, STANDALONE_VARIANT);
	}

	@Override
	public String toString() {
		return id + "#" + variant;
	}
}
