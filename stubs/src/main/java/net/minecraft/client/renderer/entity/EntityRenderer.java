// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Draws one kind of entity. The base draws the name tag of entities that show their name. */
public abstract class EntityRenderer<T extends Entity> {
	protected static final float NAMETAG_SCALE = 0.025F;
	protected final EntityRenderDispatcher entityRenderDispatcher;
	private final Font font;
	protected float shadowRadius;

	protected EntityRenderer(EntityRendererProvider.Context context) {
		this.entityRenderDispatcher = context.getEntityRenderDispatcher();
		this.font = context.getFont();
	}

	public final int getPackedLightCoords(T entity, float partialTicks) {
		BlockPos pos = BlockPos.containing(entity.getEyePosition(partialTicks));
		return LightTexture.pack(getBlockLightLevel(entity, pos), getSkyLightLevel(entity, pos));
	}

	protected int getSkyLightLevel(T entity, BlockPos pos) {
		return entity.level().getBrightness(LightLayer.SKY, pos);
	}

	protected int getBlockLightLevel(T entity, BlockPos pos) {
		return entity.level().getBrightness(LightLayer.BLOCK, pos);
	}

	/** In view: near enough for the entity and its box (half a block larger) inside the frustum. */
	public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
		if (!entity.shouldRender(camX, camY, camZ)) {
			return false;
		}
		// Minecraft also lets through any entity with noCulling, tests its culling box, and keeps
		// a leashed entity whose holder is visible; this stub does none of these.
		AABB box = entity.getBoundingBox().inflate(0.5);
		if (box.getSize() == 0.0) {
			box = new AABB(entity.getX() - 2.0, entity.getY() - 2.0, entity.getZ() - 2.0,
					entity.getX() + 2.0, entity.getY() + 2.0, entity.getZ() + 2.0);
		}
		return frustum.isVisible(box);
	}

	public Vec3 getRenderOffset(T entity, float partialTicks) {
		return Vec3.ZERO;
	}

	public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
			int packedLight) {
		if (shouldShowName(entity)) {
			renderNameTag(entity, entity.getDisplayName(), pose, buffers, packedLight, partialTick);
		}
	}

	protected boolean shouldShowName(T entity) {
		return entity.shouldShowName() || entity.hasCustomName() && entity == entityRenderDispatcher.crosshairPickEntity;
	}

	public abstract ResourceLocation getTextureLocation(T entity);

	public Font getFont() {
		return font;
	}

	/** The name above the entity, facing the camera, within 64 blocks. */
	protected void renderNameTag(T entity, Component name, PoseStack pose, MultiBufferSource buffers, int packedLight,
			float partialTick) {
		if (entityRenderDispatcher.distanceToSqr(entity) > 4096.0) {
			return;
		}
		String text = name.getString();
		pose.pushPose();
		pose.translate(0.0F, entity.getBbHeight() + 0.5F, 0.0F);
		pose.mulPose(entityRenderDispatcher.cameraOrientation());
		pose.scale(NAMETAG_SCALE, -NAMETAG_SCALE, NAMETAG_SCALE);
		Matrix4f matrix = pose.last().pose();
		float x = -font.width(text) / 2.0F;
		// Minecraft draws the see-through pass only for an entity that is not crouching; this stub
		// always draws both passes.
		font.drawInBatch(text, x, 0.0F, 0x20FFFFFF, false, matrix, buffers, Font.DisplayMode.SEE_THROUGH, 0x40000000,
				packedLight);
		font.drawInBatch(text, x, 0.0F, -1, false, matrix, buffers, Font.DisplayMode.NORMAL, 0, packedLight);
		pose.popPose();
	}
}
