// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws the held items in the model's hands. */
public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel> extends RenderLayer<T, M> {
	private final ItemInHandRenderer itemInHandRenderer;

	public ItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
		super(renderer);
		this.itemInHandRenderer = itemInHandRenderer;
	}

	@Override
	public void render(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
			float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		boolean rightHanded = entity.getMainArm() == HumanoidArm.RIGHT;
		ItemStack left = rightHanded ? entity.getOffhandItem() : entity.getMainHandItem();
		ItemStack right = rightHanded ? entity.getMainHandItem() : entity.getOffhandItem();
		if (left.isEmpty() && right.isEmpty()) {
			return;
		}
		pose.pushPose();
		if (getParentModel().young) {
			pose.translate(0.0F, 0.75F, 0.0F);
			pose.scale(0.5F, 0.5F, 0.5F);
		}
		renderArmWithItem(entity, right, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, HumanoidArm.RIGHT, pose, buffers, packedLight);
		renderArmWithItem(entity, left, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, HumanoidArm.LEFT, pose, buffers, packedLight);
		pose.popPose();
	}

	protected void renderArmWithItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, HumanoidArm arm,
			PoseStack pose, MultiBufferSource buffers, int packedLight) {
		if (stack.isEmpty()) {
			return;
		}
		pose.pushPose();
		getParentModel().translateToHand(arm, pose);
		pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
		pose.mulPose(Axis.YP.rotationDegrees(180.0F));
		boolean leftHand = arm == HumanoidArm.LEFT;
		pose.translate((leftHand ? -1 : 1) / 16.0F, 0.125F, -0.625F);
		itemInHandRenderer.renderItem(entity, stack, context, leftHand, pose, buffers, packedLight);
		pose.popPose();
	}
}
