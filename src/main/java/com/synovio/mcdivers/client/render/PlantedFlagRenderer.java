/*
 * Draws a planted flag entity: a hellpod with its doors and rising mount while the entity has a
 * pod, and the spear with a simulated cloth when it has a flag. Each flag keeps its own cloth in a
 * weak map, so the simulation carries over between frames. Each frame the cloth gets its pole, an
 * optional collision sphere around the carrier, and a time and wind step before it is meshed. Pod
 * and cloth both drop to lower detail beyond 32 blocks.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synovio.mcdivers.client.FlagCloth;
import com.synovio.mcdivers.client.FlagWind;
import com.synovio.mcdivers.entity.PlantedFlagEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders a planted flag: the hellpod while it has one, and the spear with its simulated cloth,
 * which appears once the deploy animation is far enough along.
 */
public class PlantedFlagRenderer extends EntityRenderer<PlantedFlagEntity> {

    /**
     * The distance is compared in squared form, so 32 becomes 1024.
     */
    private static final double LOD_DISTANCE = 32;
    private static final float CLOTH_FROM = 0.75F;

    /**
     * Weak keys let an entity's cloth go once nothing else refers to that entity.
     */
    private final Map<PlantedFlagEntity, FlagCloth> cloths = new WeakHashMap<>();
    /**
     * One mesh builder serves every flag this renderer draws.
     */
    private final ClothMesh mesh = new ClothMesh();

    public PlantedFlagRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(PlantedFlagEntity flag, float yaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        Vec3 origin = flag.getPosition(partialTicks);
        // The pod decides far or near from the dispatcher's distance to the entity, while the
        // cloth measures from the camera to the interpolated origin.
        boolean far = this.entityRenderDispatcher.distanceToSqr(flag) > LOD_DISTANCE * LOD_DISTANCE;
        if (flag.hasPod()) renderPod(flag, partialTicks, far, poseStack, buffers, packedLight);
        if (flag.hasFlag()) renderFlag(flag, origin, partialTicks, poseStack, buffers, packedLight);
        super.render(flag, yaw, partialTicks, poseStack, buffers, packedLight);
    }

    private static void renderPod(PlantedFlagEntity flag, float partialTicks, boolean far,
                                  PoseStack poseStack, MultiBufferSource buffers, int light) {
        VertexConsumer solid = buffers.getBuffer(ObjParts.SOLID);
        HellpodModel.render(poseStack, solid, flag.getYRot(), flag.doorsOpen(partialTicks),
                flag.mountRise(partialTicks),
                far ? ObjParts.FLAG_MOUNT_LOD : ObjParts.FLAG_MOUNT, far, light);
    }

    private void renderFlag(PlantedFlagEntity flag, Vec3 origin, float partialTicks, PoseStack poseStack,
                            MultiBufferSource buffers, int light) {
        Vec3 axis = flag.axis(partialTicks).normalize();
        Vec3 base = flag.poleBase(partialTicks);
        // The spear base is passed relative to the origin, because the pose stack is already at
        // the entity's interpolated position.
        FlagSpear.draw(poseStack, buffers, light,
                new Vector3f((float) (base.x - origin.x), (float) (base.y - origin.y), (float) (base.z - origin.z)),
                axis.toVector3f());

        double progress = flag.deployProgress(partialTicks);
        // Below 0.75 only the spear is drawn, and the cloth is neither created nor advanced.
        if (progress < CLOTH_FROM) return;

        // The time is in ticks and is divided by 20 when stepping the cloth, giving seconds.
        double time = flag.level().getGameTime() + partialTicks;
        double camDistSq = this.entityRenderDispatcher.camera.getPosition().distanceToSqr(origin);
        boolean far = camDistSq > LOD_DISTANCE * LOD_DISTANCE;
        // A cloth is created on the first frame past the threshold, built from the spear shape and
        // the entity id.
        FlagCloth cloth = this.cloths.computeIfAbsent(flag, f -> new FlagCloth(FlagSpear.SHAPE, f.getId()));

        cloth.setPole(base.x, base.y, base.z, (float) axis.x, (float) axis.y, (float) axis.z);

        // The carrier's body is a collision sphere for the cloth.
        LivingEntity host = flag.host();
        if (host != null) {
            Vec3 chest = host.getPosition(partialTicks).add(0, host.getBbHeight() * 0.55, 0);
            // The array holds x, y, z and radius for one sphere centred at 55% of the carrier's
            // height; a width of 0.6 gives radius 0.35.
            cloth.setSpheres(new double[]{chest.x, chest.y, chest.z, host.getBbWidth() * 0.5 + 0.05}, 1);
        } else cloth.setSpheres(new double[0], 0);

        // Wind is sampled at the block 1.8 along the pole axis from its base.
        BlockPos windSample = BlockPos.containing(base.add(axis.scale(1.8)));
        cloth.advance(time / 20.0, FlagWind.naturalDirection(flag.level(), time),
                FlagWind.naturalAt(flag.level(), windSample, time, partialTicks), far);

        // The matrix is copied, so the translation to the cloth origin does not change the pose
        // stack.
        Matrix4f matrix = new Matrix4f(poseStack.last().pose()).translate(
                (float) (cloth.originX() - origin.x), (float) (cloth.originY() - origin.y),
                (float) (cloth.originZ() - origin.z));
        this.mesh.draw(matrix, buffers.getBuffer(FlagRenderTypes.cloth(FlagSpear.DESIGN)), light,
                cloth, ClothMesh.Detail.at(camDistSq, LOD_DISTANCE));
    }

    @Override
    public ResourceLocation getTextureLocation(PlantedFlagEntity flag) {
        return FlagSpear.TEXTURE;
    }

    @Override
    protected boolean shouldShowName(PlantedFlagEntity flag) {
        // The name tag is never drawn for planted flags.
        return false;
    }
}
