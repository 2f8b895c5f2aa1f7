/*
 * Injects at the end of PlayerModel's constructor so that every player model built hands its right
 * sleeve part to BentArm.register.
 */
package com.synovio.mcdivers.mixin;

import com.synovio.mcdivers.client.render.BentArm;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Registers each player model's right sleeve with {@link BentArm} once the
 * model has been constructed.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {

    @Shadow
    @Final
    public ModelPart rightSleeve;

    /**
     * TAIL runs after the constructor has assigned rightSleeve. The parameters mirror the
     * constructor's root and slim arguments.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void mcdivers$registerSleeve(ModelPart root, boolean slim, CallbackInfo ci) {
        BentArm.register(rightSleeve);
    }
}
