// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The renderer providers by entity type, filled by the renderer registration event. */
public class EntityRenderers {
	private static final Logger LOGGER = LoggerFactory.getLogger(EntityRenderers.class);
	private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new ConcurrentHashMap<>();

	static {
		// Only the armor stand is registered, unlike Minecraft's full vanilla list.
		register(EntityType.ARMOR_STAND, ArmorStandRenderer::new);
	}

	public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
		PROVIDERS.put(type, provider);
	}

	/**
	 * Makes every renderer. Like the host's validation, a mod's entity type without a renderer is reported (such an
	 * entity is not drawn); the vanilla types the stand-in has no renderer for are not.
	 */
	public static Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
		Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
		PROVIDERS.forEach((type, provider) -> {
			try {
				renderers.put(type, provider.create(context));
			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to create model for " + BuiltInRegistries.ENTITY_TYPE.getKey(type), e);
			}
		});
		for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
			ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
			if (type != EntityType.PLAYER && key != null && !ResourceLocation.DEFAULT_NAMESPACE.equals(key.getNamespace())
					&& !renderers.containsKey(type)) {
				LOGGER.warn("No renderer registered for {}", key);
			}
		}
		return renderers;
	}

	public static Map<PlayerSkin.Model, EntityRenderer<? extends Player>> createPlayerRenderers(
			EntityRendererProvider.Context context) {
		Map<PlayerSkin.Model, EntityRenderer<? extends Player>> renderers = new HashMap<>();
		renderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
		renderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
		return renderers;
	}
}
