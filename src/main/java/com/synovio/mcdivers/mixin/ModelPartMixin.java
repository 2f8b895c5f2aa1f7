package com.synovio.mcdivers.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synovio.mcdivers.client.render.BentArm;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.FastColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link BentArm} draw a registered arm bent at the elbow in place of the straight part.
 */
@Mixin(ModelPart.class)
public abstract class ModelPartMixin {

    /**
     * Runs for every part drawn, so BentArm answers false at once for any part it does not bend;
     * the normal draw is cancelled only when the arm drew itself.
     */
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V",
            at = @At("HEAD"), cancellable = true)
    private void mcdivers$bendArm(PoseStack pose, VertexConsumer vertices, int light, int overlay, int color,
                                  CallbackInfo ci) {
        // The color arrives packed as ARGB and is split into 0–1 floats; 0xFFFFFFFF gives 1.0 for
        // each. BentArm returns false for parts it does not bend.
        if (BentArm.render((ModelPart) (Object) this, pose, vertices, light, overlay,
                FastColor.ARGB32.red(color) / 255.0F, FastColor.ARGB32.green(color) / 255.0F,
                FastColor.ARGB32.blue(color) / 255.0F, FastColor.ARGB32.alpha(color) / 255.0F)) {
            // The straight part is skipped only when BentArm has already drawn it.
            ci.cancel();
        }
    }
}
