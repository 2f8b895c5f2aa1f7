// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Draws players: the arm poses come from the held items (an item's client extensions may name its own). */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
		super(context, new PlayerModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5F);
		// Only the held-item layer is added; the host also adds armour, stuck-arrow, cape, elytra
		// and other layers.
		addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
	}

	@Override
	public void render(AbstractClientPlayer player, float entityYaw, float partialTicks, PoseStack pose,
			MultiBufferSource buffers, int packedLight) {
		setModelProperties(player);
		super.render(player, entityYaw, partialTicks, pose, buffers, packedLight);
	}

	@Override
	public Vec3 getRenderOffset(AbstractClientPlayer player, float partialTicks) {
		return player.isCrouching() ? new Vec3(0.0, player.getScale() * -2.0F / 16.0, 0.0) : super.getRenderOffset(player, partialTicks);
	}

	private void setModelProperties(AbstractClientPlayer player) {
		PlayerModel<AbstractClientPlayer> model = getModel();
		if (player.isSpectator()) {
			model.setAllVisible(false);
			model.head.visible = true;
			model.hat.visible = true;
			return;
		}
		// Every part is shown; the host hides the hat, jacket, sleeve and trouser layers that a
		// player has turned off.
		model.setAllVisible(true);
		model.crouching = player.isCrouching();
		HumanoidModel.ArmPose main = getArmPose(player, InteractionHand.MAIN_HAND);
		HumanoidModel.ArmPose off = getArmPose(player, InteractionHand.OFF_HAND);
		if (main.isTwoHanded()) {
			off = player.getOffhandItem().isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
		}
		if (player.getMainArm() == HumanoidArm.RIGHT) {
			model.rightArmPose = main;
			model.leftArmPose = off;
		} else {
			model.rightArmPose = off;
			model.leftArmPose = main;
		}
	}

	private static HumanoidModel.ArmPose getArmPose(AbstractClientPlayer player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (stack.isEmpty()) {
			return HumanoidModel.ArmPose.EMPTY;
		}
		// Unlike the host, this stub gives no crossbow, spyglass, horn or brush use poses and no
		// charged-crossbow hold pose.
		if (player.getUsedItemHand() == hand && player.getUseItemRemainingTicks() > 0) {
			UseAnim animation = stack.getUseAnimation();
			if (animation == UseAnim.BLOCK) {
				return HumanoidModel.ArmPose.BLOCK;
			}
			if (animation == UseAnim.BOW) {
				return HumanoidModel.ArmPose.BOW_AND_ARROW;
			}
			if (animation == UseAnim.SPEAR) {
				return HumanoidModel.ArmPose.THROW_SPEAR;
			}
		}
		HumanoidModel.ArmPose pose = IClientItemExtensions.of(stack).getArmPose(player, hand, stack);
		return pose != null ? pose : HumanoidModel.ArmPose.ITEM;
	}

	@Override
	public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
		return player.getSkin().texture();
	}
}
