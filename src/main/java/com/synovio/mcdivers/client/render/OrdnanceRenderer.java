package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synovio.mcdivers.client.model.ModModels;
import com.synovio.mcdivers.entity.OrdnanceEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders incoming ordnance along its flight: shells and bombs as the {@link ModModels#ORDNANCE}
 * model scaled by {@link OrdnanceEntity.Kind#scale()}, nose first, and the hellpod as the closed
 * pod mesh {@link ObjParts#POD_FULL}, bottom first.
 *
 * <p>The heading comes from the entity's rotation, which the flight keeps along its velocity
 * (yaw from x and z, pitch from y). A landed bomb keeps its last rotation, so a buried one is
 * drawn nose down in the ground.
 */
public class OrdnanceRenderer extends EntityRenderer<OrdnanceEntity> {
    /**
     * Used only by shells and bombs; the hellpod draws from the block atlas.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("mcdivers", "textures/entity/ordnance.png");

    private final ModelPart model;

    public OrdnanceRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = context.bakeLayer(ModModels.ORDNANCE);
        // Ordnance falls from the sky, so it casts no shadow.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(OrdnanceEntity ordnance, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        OrdnanceEntity.Kind kind = ordnance.kind();
        // Worked out each frame from the interpolated rotation, so the drawn heading moves
        // smoothly between ticks.
        Vector3f heading = heading(ordnance, partialTicks);
        float scale = kind.scale();

        pose.pushPose();
        if (kind == OrdnanceEntity.Kind.HELLPOD) {
            // The pod meshes stand on -Y, so their bottom is turned onto the heading.
            pose.mulPose(new Quaternionf().rotationTo(0.0f, -1.0f, 0.0f, heading.x, heading.y, heading.z));
            pose.scale(scale, scale, scale);
            // Drawn through the solid block-atlas type rather than the entity texture.
            ObjParts.render(pose, buffers.getBuffer(ObjParts.SOLID), ObjParts.POD_FULL, packedLight,
                    OverlayTexture.NO_OVERLAY);
        } else {
            // The model's nose points along +Y, so +Y is turned onto the heading.
            pose.mulPose(new Quaternionf().rotationTo(0.0f, 1.0f, 0.0f, heading.x, heading.y, heading.z));
            pose.scale(scale, scale, scale);
            model.render(pose, buffers.getBuffer(RenderType.entityCutout(TEXTURE)), packedLight,
                    OverlayTexture.NO_OVERLAY);
        }
        pose.popPose();
        // After popPose, so what the base renderer draws, such as the name tag, is neither turned
        // nor scaled.
        super.render(ordnance, entityYaw, partialTicks, pose, buffers, packedLight);
    }

    /**
     * The unit direction of flight from the interpolated rotation: yaw turns from +Z towards +X,
     * pitch is positive climbing, as the projectile's rotation update sets them.
     */
    private static Vector3f heading(OrdnanceEntity ordnance, float partialTicks) {
        // rotLerp takes the short way round the ±180° seam.
        float yaw = Mth.rotLerp(partialTicks, ordnance.yRotO, ordnance.getYRot()) * Mth.DEG_TO_RAD;
        float pitch = Mth.lerp(partialTicks, ordnance.xRotO, ordnance.getXRot()) * Mth.DEG_TO_RAD;
        // The horizontal part shrinks with the pitch, which keeps the vector at unit length: sin²
        // + cos² = 1.
        float horizontal = Mth.cos(pitch);
        // Example: yaw 90° and pitch 0 give (1, 0, 0); pitch -90° gives (0, -1, 0), straight down.
        return new Vector3f(Mth.sin(yaw) * horizontal, Mth.sin(pitch), Mth.cos(yaw) * horizontal);
    }

    @Override
    public ResourceLocation getTextureLocation(OrdnanceEntity ordnance) {
        // The hellpod's mesh samples the block atlas; shells and bombs use their own texture.
        return ordnance.kind() == OrdnanceEntity.Kind.HELLPOD ? InventoryMenu.BLOCK_ATLAS : TEXTURE;
    }
}
