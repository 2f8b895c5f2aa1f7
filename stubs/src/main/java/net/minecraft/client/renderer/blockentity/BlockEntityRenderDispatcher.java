// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Keeps the block entity renderers by type and draws block entities through them. */
public class BlockEntityRenderDispatcher {
	private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();
	public final Font font;
	private final EntityModelSet entityModelSet;
	public Level level;
	public Camera camera;

	public BlockEntityRenderDispatcher(Font font, EntityModelSet entityModelSet) {
		this.font = font;
		this.entityModelSet = entityModelSet;
	}

	/** Builds every registered renderer (the host does this on resource reload). */
	public void reload() {
		renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(this, entityModelSet, font));
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
		return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
	}

	public void prepare(Level level, Camera camera) {
		this.level = level;
		this.camera = camera;
	}

	/** Draws the block entity at the current pose (the caller moves it to the block), lit by its block's light. */
	public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
		BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
		// Unlike Minecraft, this skips the type-valid-for-state check and wraps no failure in a
		// crash report.
		if (renderer == null || !blockEntity.hasLevel() || !renderer.shouldRender(blockEntity, camera.getPosition())) {
			return;
		}
		int light = LevelRenderer.getLightColor(blockEntity.getLevel(), blockEntity.getBlockPos());
		renderer.render(blockEntity, partialTick, pose, buffers, light, OverlayTexture.NO_OVERLAY);
	}
}
