/*
 * Replaces the stock held-item layer for troopers. During a salute or hug, nothing is drawn in the
 * hands and the primary weapon is drawn slung on the back. While the pistol is out, the primary
 * goes on the back and the base class draws the hands as usual. Back stacks are built once per
 * weapon and cached.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.synovio.mcdivers.client.model.SeafTrooperModel;
import com.synovio.mcdivers.compat.SuperbWarfareGuns;
import com.synovio.mcdivers.entity.SeafAction;
import com.synovio.mcdivers.entity.SeafTrooperEntity;
import com.synovio.mcdivers.entity.SeafWeapon;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Held-item layer that also draws the primary weapon on the back while saluting or hugging, or
 * while the pistol is drawn; during those emotes nothing is drawn in the hands.
 */
public class SeafItemLayer extends ItemInHandLayer<SeafTrooperEntity, SeafTrooperModel> {

    /**
     * Kept so onBack can render the slung weapon with the same item renderer.
     */
    private final ItemInHandRenderer items;

    private static final float BACK_Y = 6;
    private static final float BACK_Z = 3;
    private static final float BACK_SLANT = 40; // degrees

    /**
     * The cache holds even an empty stack, so a weapon with no gun item is looked up once and then
     * skipped.
     */
    private final Map<SeafWeapon, ItemStack> stacks = new EnumMap<>(SeafWeapon.class);

    public SeafItemLayer(RenderLayerParent<SeafTrooperEntity, SeafTrooperModel> parent,
                         ItemInHandRenderer items) {
        super(parent, items);
        this.items = items;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int packedLight, SeafTrooperEntity trooper,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        SeafAction action = trooper.action();
        boolean emoting = action == SeafAction.SALUTE || action == SeafAction.HUG;
        // The pistol case draws the primary on the back and still falls through to the hand
        // drawing below.
        if (emoting || trooper.weapon() == SeafWeapon.PISTOL) {
            onBack(pose, buffers, packedLight, trooper, trooper.primaryWeapon());
        }
        if (!emoting) {
            super.render(pose, buffers, packedLight, trooper, limbSwing, limbSwingAmount,
                    partialTick, ageInTicks, netHeadYaw, headPitch);
        }
    }

    /** Draws the weapon slung across the back, in the body bone's frame. */
    private void onBack(PoseStack pose, MultiBufferSource buffers, int packedLight, SeafTrooperEntity trooper,
                        SeafWeapon weapon) {
        ItemStack stack = stacks.computeIfAbsent(weapon, w -> SuperbWarfareGuns.gun(w.item));
        if (stack.isEmpty()) return;
        pose.pushPose();
        // Starting from the body bone makes the slung weapon follow the torso's rotation.
        getParentModel().body.translateAndRotate(pose);
        // The offsets are in blocks at 1/16 per pixel: 0.375 is 6 pixels down and 0.1875 is 3
        // pixels back.
        pose.translate(0, 0.375F, 0.1875F);
        pose.mulPose(Axis.ZP.rotationDegrees(BACK_SLANT));
        pose.mulPose(Axis.YP.rotationDegrees(90));
        pose.translate(0.0625F, -0.625F, 0.125F);
        pose.mulPose(Axis.XP.rotationDegrees(-90));
        pose.mulPose(Axis.YP.rotationDegrees(180));
        pose.translate(0.0625F, 0.125F, -0.625F);
        // The weapon uses the right-hand third-person display transform, not the left-handed one.
        this.items.renderItem(trooper, stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false,
                pose, buffers, packedLight);
        pose.popPose();
    }
}
