// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.resources;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** A player's skin texture and arm model. */
public record PlayerSkin(ResourceLocation texture, @Nullable String textureUrl, @Nullable ResourceLocation capeTexture,
		@Nullable ResourceLocation elytraTexture, Model model, boolean secure) {

	public enum Model {
		SLIM("slim"),
		WIDE("default");

		private final String id;

		Model(String id) {
			this.id = id;
		}
	}
}
