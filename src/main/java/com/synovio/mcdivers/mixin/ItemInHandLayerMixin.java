package com.synovio.mcdivers.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synovio.mcdivers.client.EmoteClient;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Leaves out the held items of an emoting player, whose arms are busy with the emote.
 */
@Mixin(ItemInHandLayer.class)
public abstract class ItemInHandLayerMixin {

    /**
     * The full descriptor picks the LivingEntity method, not the bridge javac adds for the generic
     * layer.
     */
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V",
            at = @At("HEAD"), cancellable = true)
    private void mcdivers$hideItems(PoseStack pose, MultiBufferSource buffers, int light, LivingEntity entity,
                                    float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                                    float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Cancelling at the head skips both hands' items for this entity in this frame; the other
        // layers still draw.
        if (EmoteClient.hidesItems(entity)) {
            ci.cancel();
        }
    }
}
