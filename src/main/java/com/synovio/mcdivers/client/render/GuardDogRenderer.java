/*
 * Draws the Guard Dog drone each frame within one pose push. It moves from the interpolated entity
 * position to the dog's render position, turns by interpolated aim yaw and tilts with deploy
 * progress. Then it draws the body, per-pod fans, the pitched and recoiling gun, the per-pod
 * flames and, when active, the muzzle flash. Solid parts share one buffer and flames use the glow
 * buffer. Beyond 32 blocks (squared 1024), LOD parts replace the body and gun, and the fans and
 * flash are skipped.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.synovio.mcdivers.entity.GuardDogEntity;
import com.synovio.mcdivers.entity.GuardDogGeometry;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the Guard Dog drone: body, spinning pod fans, the aimed gun with
 * recoil, flickering pod flames and the muzzle flash. Beyond the LOD distance
 * simpler body and gun parts are used and the fans and muzzle flash are skipped.
 */
public class GuardDogRenderer extends EntityRenderer<GuardDogEntity> {
    private static final double LOD_DISTANCE_SQR = 32.0 * 32.0;
    private static final float FAN_DEGREES_PER_TICK = 47f;

    /** Pod-local height the flame is scaled from. */
    private static final float NOZZLE_Y = -0.27f;

    public GuardDogRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No ground shadow.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(GuardDogEntity dog, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        boolean lod = this.entityRenderDispatcher.distanceToSqr(dog) > LOD_DISTANCE_SQR;
        // rotLerp wraps across ±180 degrees, so turning past the seam does not spin the long way
        // round.
        float aimYaw = Mth.rotLerp(partialTick, dog.aimYawO, dog.aimYaw);
        float aimPitch = Mth.lerp(partialTick, dog.aimPitchO, dog.aimPitch);
        int overlay = OverlayTexture.NO_OVERLAY;
        // Time in ticks with the frame fraction; drives fan angle and flame flicker.
        float spin = dog.tickCount + partialTick;

        pose.pushPose();
        // The stack starts at the interpolated entity position, so translating by this difference
        // draws the model at renderPosition instead.
        Vec3 lerped = dog.renderPosition(partialTick).subtract(dog.getPosition(partialTick));
        pose.translate(lerped.x, lerped.y, lerped.z);
        pose.mulPose(Axis.YP.rotationDegrees(180f - aimYaw));
        // Tilts by -6 degrees times deploy progress, so a progress of 0.5 gives -3 degrees.
        pose.mulPose(Axis.XP.rotationDegrees(-6f * dog.deployProgress(partialTick)));

        VertexConsumer buffer = buffers.getBuffer(ObjParts.SOLID);
        ObjParts.render(pose, buffer, lod ? ObjParts.DOG_BODY_LOD : ObjParts.DOG_BODY, light, overlay);
        if (!lod) {
            for (int i = 0; i < GuardDogGeometry.PODS.length; i++) {
                pose.pushPose();
                podTransform(pose, i);
                // Small offset of the fan along the pod axis.
                pose.translate(0f, -0.025f, 0f);
                // Neighbouring pods spin in opposite directions; at 47 degrees per tick a full
                // turn takes about 7.7 ticks.
                pose.mulPose(Axis.YP.rotationDegrees(spin * FAN_DEGREES_PER_TICK * (i % 2 == 0 ? -1 : 1)));
                ObjParts.render(pose, buffer, ObjParts.DOG_FAN, light, overlay);
                pose.popPose();
            }
        }

        pose.pushPose();
        pose.translate(GuardDogGeometry.GUN_PIVOT.x, GuardDogGeometry.GUN_PIVOT.y, GuardDogGeometry.GUN_PIVOT.z);
        pose.mulPose(Axis.XP.rotationDegrees(-GuardDogGeometry.gunPitch(aimPitch)));
        // Recoil slides the gun along its local z after the pitch, so the kick follows the barrel.
        pose.translate(0f, 0f, 0.035f * dog.recoil(partialTick));
        ObjParts.render(pose, buffer, lod ? ObjParts.DOG_GUN_LOD : ObjParts.DOG_GUN, light, overlay);
        pose.popPose();

        VertexConsumer glow = buffers.getBuffer(ObjParts.GLOW);
        for (int i = 0; i < GuardDogGeometry.PODS.length; i++) {
            pose.pushPose();
            podTransform(pose, i);
            // Flame length flicker, phase-shifted per pod.
            float shimmer = 0.5f + 0.5f * Mth.sin(spin * 2.7f + i * 1.9f) * Mth.cos(spin * 1.3f + i);
            float throat = 0.85f + 0.3f * shimmer;
            // Translate, scale, translate back stretches the flame about the nozzle height,
            // leaving the nozzle end fixed.
            pose.translate(0f, NOZZLE_Y, 0f);
            pose.scale(1f, throat, 1f);
            pose.translate(0f, -NOZZLE_Y, 0f);
            ObjParts.render(pose, glow, ObjParts.DOG_FLAME, light, overlay);
            pose.popPose();
        }

        // No push here: the earlier gun transforms were popped, so these build on the body frame
        // and are undone by the final pop.
        if (!lod && dog.muzzleFlash()) {
            pose.translate(GuardDogGeometry.GUN_PIVOT.x, GuardDogGeometry.GUN_PIVOT.y, GuardDogGeometry.GUN_PIVOT.z);
            pose.mulPose(Axis.XP.rotationDegrees(-GuardDogGeometry.gunPitch(aimPitch)));
            pose.translate(GuardDogGeometry.MUZZLE.x, GuardDogGeometry.MUZZLE.y, GuardDogGeometry.MUZZLE.z);
            // The last argument changes every tick and differs between dogs.
            MuzzleFlash.render(pose, buffers, 0.22f, dog.tickCount * 31 + dog.getId());
        }
        pose.popPose();

        super.render(dog, entityYaw, partialTick, pose, buffers, light);
    }

    /** Moves into the local frame of the given pod. */
    private static void podTransform(PoseStack pose, int i) {
        float[] pod = GuardDogGeometry.PODS[i];
        pose.translate(pod[0], pod[1], pod[2]);
        // Each pod is tilted 30 degrees about x and scaled uniformly by its fourth value.
        pose.mulPose(Axis.XP.rotationDegrees(-30f));
        pose.scale(pod[3], pod[3], pod[3]);
    }

    @Override
    public ResourceLocation getTextureLocation(GuardDogEntity dog) {
        return InventoryMenu.BLOCK_ATLAS;
    }
}
