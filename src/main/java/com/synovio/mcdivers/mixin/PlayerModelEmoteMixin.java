package com.synovio.mcdivers.mixin;

import com.synovio.mcdivers.client.EmoteClient;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Poses an emoting player's arms once the player model has set up its own animation, and carries
 * the pose over to the sleeves.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerModelEmoteMixin {

    /**
     * The hook runs at TAIL so that the emote overrides the vanilla arm angles; the vanilla
     * animation copied the arms to the sleeves before that, so they are copied again.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void mcdivers$poseEmote(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                    float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The cast goes through Object because the compiler does not know the mixin is the model.
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        EmoteClient.posePlayer(model, entity);
        // Vanilla copied the arms to the sleeves before the emote moved them, so they are copied
        // again.
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
    }
}
