// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Keeps the entity renderers by type (players by skin model) and draws entities through them. */
public class EntityRenderDispatcher {
	private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
	private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();
	private final ItemRenderer itemRenderer;
	private final ItemInHandRenderer itemInHandRenderer;
	private final Font font;
	private final EntityModelSet entityModels;
	public Level level;
	public Camera camera;
	@Nullable
	public Entity crosshairPickEntity;
	private Quaternionf cameraOrientation = new Quaternionf();

	public EntityRenderDispatcher(Minecraft minecraft, ItemRenderer itemRenderer, Font font, EntityModelSet entityModels) {
		this.itemRenderer = itemRenderer;
		this.font = font;
		this.entityModels = entityModels;
		this.itemInHandRenderer = new ItemInHandRenderer(minecraft, this, itemRenderer);
	}

	/** Builds every registered renderer (the host does this on resource reload). */
	public void reload() {
		EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, itemRenderer, itemInHandRenderer,
				entityModels, font);
		renderers = EntityRenderers.createEntityRenderers(context);
		playerRenderers = EntityRenderers.createPlayerRenderers(context);
	}

	public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
		return renderers;
	}

	public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
		return playerRenderers;
	}

	public ItemInHandRenderer getItemInHandRenderer() {
		return itemInHandRenderer;
	}

	@SuppressWarnings("unchecked")
	public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
		if (entity instanceof AbstractClientPlayer player) {
			EntityRenderer<? extends Player> renderer = playerRenderers.get(player.getSkin().model());
			return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get(PlayerSkin.Model.WIDE));
		}
		return (EntityRenderer<? super T>) renderers.get(entity.getType());
	}

	public void prepare(Level level, Camera camera, @Nullable Entity crosshairPickEntity) {
		this.level = level;
		this.camera = camera;
		this.cameraOrientation = camera.rotation();
		this.crosshairPickEntity = crosshairPickEntity;
	}

	public Quaternionf cameraOrientation() {
		return cameraOrientation;
	}

	public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
		EntityRenderer<? super E> renderer = getRenderer(entity);
		return renderer != null && renderer.shouldRender(entity, frustum, camX, camY, camZ);
	}

	/** Draws the entity with its renderer at x, y, z (relative to the camera). */
	public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
			PoseStack pose, MultiBufferSource buffers, int packedLight) {
		EntityRenderer<? super E> renderer = getRenderer(entity);
		if (renderer == null) {
			return;
		}
		Vec3 offset = renderer.getRenderOffset(entity, partialTicks);
		// Unlike Minecraft, which here also draws the shadow, the flames on a burning entity and
		// debug hitboxes and turns a failure into a crash report, this stub only offsets the pose
		// and calls the renderer.
		pose.pushPose();
		pose.translate(x + offset.x, y + offset.y, z + offset.z);
		renderer.render(entity, rotationYaw, partialTicks, pose, buffers, packedLight);
		pose.popPose();
	}

	public <E extends Entity> int getPackedLightCoords(E entity, float partialTicks) {
		return getRenderer(entity).getPackedLightCoords(entity, partialTicks);
	}

	public double distanceToSqr(Entity entity) {
		return camera.getPosition().distanceToSqr(entity.position());
	}
}
