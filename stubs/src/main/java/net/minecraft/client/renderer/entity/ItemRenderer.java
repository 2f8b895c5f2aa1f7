// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix4f;

/**
 * Draws item stacks. An item whose client extensions name their own renderer is drawn by it (in the unit block
 * from 0 to 1); any other item is its flat sprite, a two-sided square of its item (or block) texture.
 */
public class ItemRenderer {
	private final BlockEntityWithoutLevelRenderer blockEntityRenderer;

	public ItemRenderer(BlockEntityWithoutLevelRenderer blockEntityRenderer) {
		this.blockEntityRenderer = blockEntityRenderer;
	}

	public BlockEntityWithoutLevelRenderer getBlockEntityRenderer() {
		return blockEntityRenderer;
	}

	public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, PoseStack pose,
			MultiBufferSource buffers, @Nullable Level level, int seed) {
		renderStatic(null, stack, context, false, pose, buffers, level, packedLight, packedOverlay, seed);
	}

	public void renderStatic(@Nullable LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
			PoseStack pose, MultiBufferSource buffers, @Nullable Level level, int packedLight, int packedOverlay, int seed) {
		// The entity, level and seed are ignored here, while Minecraft uses them to pick the item
		// model and its overrides.
		if (!stack.isEmpty()) {
			render(stack, context, leftHand, pose, buffers, packedLight, packedOverlay);
		}
	}

	public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
			MultiBufferSource buffers, int packedLight, int packedOverlay) {
		if (stack.isEmpty()) {
			return;
		}
		pose.pushPose();
		pose.translate(-0.5F, -0.5F, -0.5F);
		BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack).getCustomRenderer();
		if (custom != null && custom != blockEntityRenderer) {
			custom.renderByItem(stack, context, pose, buffers, packedLight, packedOverlay);
		} else {
			// Minecraft draws the item's baked model with its display transform and enchantment
			// glint; this stub draws only a flat textured square found from the registry name.
			renderSprite(stack, pose, buffers, packedLight, packedOverlay);
		}
		pose.popPose();
	}

	private static void renderSprite(ItemStack stack, PoseStack pose, MultiBufferSource buffers, int packedLight,
			int packedOverlay) {
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		String folder = stack.getItem() instanceof BlockItem ? "textures/block/" : "textures/item/";
		ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), folder + id.getPath() + ".png");
		VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutout(texture));
		PoseStack.Pose last = pose.last();
		Matrix4f matrix = last.pose();
		float[][] corners = {{0, 0, 0, 1}, {1, 0, 1, 1}, {1, 1, 1, 0}, {0, 1, 0, 0}};
		for (int side = 0; side < 2; side++) {
			float z = side == 0 ? 0.53125F : 0.46875F;
			float normal = side == 0 ? 1.0F : -1.0F;
			for (int i = 0; i < 4; i++) {
				float[] c = corners[side == 0 ? i : 3 - i];
				buffer.addVertex(matrix, c[0], c[1], z).setColor(-1).setUv(c[2], c[3]).setOverlay(packedOverlay)
						.setLight(packedLight).setNormal(last, 0.0F, 0.0F, normal);
			}
		}
	}
}
