// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;

/** Draws held items: for a holder in the world, and the local player's first-person hands. */
public class ItemInHandRenderer {
	private final Minecraft minecraft;
	private final EntityRenderDispatcher entityRenderDispatcher;
	private final ItemRenderer itemRenderer;

	public ItemInHandRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer) {
		this.minecraft = minecraft;
		this.entityRenderDispatcher = entityRenderDispatcher;
		this.itemRenderer = itemRenderer;
	}

	public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand,
			PoseStack pose, MultiBufferSource buffers, int packedLight) {
		if (!stack.isEmpty()) {
			itemRenderer.renderStatic(entity, stack, displayContext, leftHand, pose, buffers, entity.level(), packedLight,
					OverlayTexture.NO_OVERLAY, entity.getId() + displayContext.ordinal());
		}
	}

	/**
	 * The first-person hands: for each hand a RenderHandEvent is posted (cancelling it skips that hand), then the item
	 * is placed by the item's own hand transform if its client extensions give one, else by the swing and the
	 * vanilla arm offset, and drawn in its first-person context. Items are shown fully equipped.
	 */
	public void renderHandsWithItems(float partialTicks, PoseStack pose, MultiBufferSource.BufferSource buffers,
			LocalPlayer player, int packedLight) {
		float attack = player.getAttackAnim(partialTicks);
		InteractionHand swinging = player.swingingArm != null ? player.swingingArm : InteractionHand.MAIN_HAND;
		float pitch = Mth.lerp(partialTicks, player.xRotO, player.getXRot());
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = hand == InteractionHand.MAIN_HAND ? player.getMainHandItem() : player.getOffhandItem();
			float swing = hand == swinging ? attack : 0.0F;
			float equip = 0.0F;
			if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, packedLight, partialTicks, pitch, swing,
					equip, stack)).isCanceled()) {
				continue;
			}
			renderArmWithItem(player, partialTicks, hand, swing, stack, equip, pose, buffers, packedLight);
		}
		buffers.endBatch();
	}

	private void renderArmWithItem(LocalPlayer player, float partialTicks, InteractionHand hand, float swingProgress,
			ItemStack stack, float equippedProgress, PoseStack pose, MultiBufferSource buffers, int packedLight) {
		// An empty hand draws nothing here, while the host draws the bare arm for an empty main
		// hand when the player is visible.
		if (stack.isEmpty()) {
			return;
		}
		HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
		boolean right = arm == HumanoidArm.RIGHT;
		pose.pushPose();
		// Only the generic swing placement follows. The host's separate handling of maps, bows,
		// crossbows, tridents and eating or drinking has no counterpart here.
		if (!IClientItemExtensions.of(stack).applyForgeHandTransform(pose, player, arm, stack, partialTicks,
				equippedProgress, swingProgress)) {
			int side = right ? 1 : -1;
			float root = Mth.sqrt(swingProgress);
			pose.translate(side * -0.4F * Mth.sin(root * Mth.PI), 0.2F * Mth.sin(root * Mth.TWO_PI),
					-0.2F * Mth.sin(swingProgress * Mth.PI));
			pose.translate(side * 0.56F, -0.52F + equippedProgress * -0.6F, -0.72F);
			float swing = Mth.sin(swingProgress * swingProgress * Mth.PI);
			pose.mulPose(Axis.YP.rotationDegrees(side * (45.0F + swing * -20.0F)));
			float lift = Mth.sin(root * Mth.PI);
			pose.mulPose(Axis.ZP.rotationDegrees(side * lift * -20.0F));
			pose.mulPose(Axis.XP.rotationDegrees(lift * -80.0F));
			pose.mulPose(Axis.YP.rotationDegrees(side * -45.0F));
		}
		renderItem(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
				!right, pose, buffers, packedLight);
		pose.popPose();
	}
}
