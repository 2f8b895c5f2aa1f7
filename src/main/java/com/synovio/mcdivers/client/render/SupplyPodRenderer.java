package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.synovio.mcdivers.entity.GuardDogGeometry;
import com.synovio.mcdivers.entity.SupplyPodEntity;
import com.synovio.mcdivers.item.GuardDogBackpackItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the supply pod via {@link HellpodModel} on its mount, with the carried
 * item inside: a guard dog backpack as its pack meshes (see
 * {@link GuardDogGeometry}), anything else as a fixed-display item.
 */
public class SupplyPodRenderer extends EntityRenderer<SupplyPodEntity> {

    public SupplyPodRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(SupplyPodEntity pod, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // 1024 is 32 squared, so the low-detail meshes switch in beyond 32 blocks, the same
        // threshold as the sentry.
        boolean lod = entityRenderDispatcher.distanceToSqr(pod) > 1024.0;
        float rise = pod.mountRise(partialTicks);
        VertexConsumer solid = buffers.getBuffer(ObjParts.SOLID);

        HellpodModel.render(pose, solid, pod.getYRot(), pod.doorsOpen(partialTicks), rise,
                lod ? ObjParts.SUPPLY_MOUNT_LOD : ObjParts.SUPPLY_MOUNT, lod, packedLight);

        ItemStack item = pod.item();
        if (!item.isEmpty()) {
            pose.pushPose();
            // The item follows the pod's yaw and rises with the mount by the same rise value
            // passed to HellpodModel.
            pose.mulPose(Axis.YP.rotationDegrees(180.0f - pod.getYRot()));
            pose.translate(0.0, 0.8 + rise, 0.0);
            if (item.getItem() instanceof GuardDogBackpackItem) {
                renderBackpack(item, pose, solid, packedLight);
            } else {
                // Plain items are lifted a further 0.3 and scaled to ITEM_SCALE.
                pose.translate(0.0f, 0.3f, 0.0f);
                pose.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
                Minecraft.getInstance().getItemRenderer().renderStatic(
                        item, ItemDisplayContext.FIXED, packedLight, OverlayTexture.NO_OVERLAY,
                        pose, buffers, pod.level(), pod.getId());
            }
            pose.popPose();
        }

        super.render(pod, entityYaw, partialTicks, pose, buffers, packedLight);
    }

    /** Height of the pack above the item anchor. */
    private static final float PACK_BOTTOM = 0.62f;
    /** Front-to-back depth of the pack; it is centred on the anchor. */
    private static final float PACK_DEPTH = 0.22f;
    /** Display scale of a carried item. */
    private static final float ITEM_SCALE = 0.6f;

    /**
     * Draws the {@code guard_dog_pack} frame and one ammo block per magazine
     * held, up to the number of {@link GuardDogGeometry#PACK_SLOTS}.
     */
    private static void renderBackpack(ItemStack item, PoseStack pose, VertexConsumer solid, int packedLight) {
        // The pack is lifted 0.62 and shifted back half its depth, 0.11, then turned 180 degrees
        // so it faces out of the pod.
        pose.translate(0.0f, PACK_BOTTOM, PACK_DEPTH / 2.0f);
        pose.mulPose(Axis.YP.rotationDegrees(180.0f));
        ObjParts.render(pose, solid, ObjParts.PACK_FRAME, packedLight, OverlayTexture.NO_OVERLAY);

        int mags = GuardDogBackpackItem.magazines(GuardDogBackpackItem.ammo(item));
        // Magazines beyond the number of slots are not drawn, so a full pack never indexes past
        // PACK_SLOTS. A count of zero or less draws only the frame.
        for (int i = 0; i < Math.min(mags, GuardDogGeometry.PACK_SLOTS.length); i++) {
            Vec3 slot = GuardDogGeometry.PACK_SLOTS[i];
            pose.pushPose();
            pose.translate(slot.x, slot.y, slot.z);
            ObjParts.render(pose, solid, ObjParts.PACK_MAG, packedLight, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }

    @Override
    public ResourceLocation getTextureLocation(SupplyPodEntity pod) {
        // The meshes use ObjParts.SOLID. This texture is only what the method reports.
        return FlagSpear.TEXTURE;
    }

    @Override
    protected boolean shouldShowName(SupplyPodEntity pod) {
        return false;
    }
}
