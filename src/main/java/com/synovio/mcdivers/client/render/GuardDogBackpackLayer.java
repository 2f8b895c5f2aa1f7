/*
 * When the carrier's chest item is a GuardDogBackpackItem, draws its frame attached to the parent
 * model's body part, set behind it. Magazines derived from the pack's ammo are shown one per slot
 * position, capped by the slot count.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synovio.mcdivers.entity.GuardDogGeometry;
import com.synovio.mcdivers.item.GuardDogBackpackItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the Guard Dog backpack worn in the chest slot, with one magazine shown
 * per remaining magazine in the pack's ammo, up to the number of pack slots.
 */
public class GuardDogBackpackLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    /** Offset of the pack behind the body. */
    private static final float BACK_Z = 0.125f;

    public GuardDogBackpackLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T carrier,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float yaw, float pitch) {
        ItemStack pack = carrier.getItemBySlot(EquipmentSlot.CHEST);
        if (!(pack.getItem() instanceof GuardDogBackpackItem)) {
            return;
        }
        // Derives the magazine count from the stored ammo amount.
        int magazines = GuardDogBackpackItem.magazines(GuardDogBackpackItem.ammo(pack));

        pose.pushPose();
        getParentModel().body.translateAndRotate(pose);
        pose.translate(0.0f, 0.0f, BACK_Z);
        // Flips y, since humanoid model space points y downward.
        pose.scale(1.0f, -1.0f, 1.0f);

        VertexConsumer buffer = buffers.getBuffer(ObjParts.SOLID);
        ObjParts.render(pose, buffer, ObjParts.PACK_FRAME, light, OverlayTexture.NO_OVERLAY);
        // Caps the count so extra magazines never index past the slot table.
        for (int i = 0; i < Math.min(magazines, GuardDogGeometry.PACK_SLOTS.length); i++) {
            Vec3 slot = GuardDogGeometry.PACK_SLOTS[i];
            // Push and pop keep each slot offset relative to the pack, not added to the previous
            // one.
            pose.pushPose();
            pose.translate(slot.x, slot.y, slot.z);
            ObjParts.render(pose, buffer, ObjParts.PACK_MAG, light, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        pose.popPose();
    }
}
