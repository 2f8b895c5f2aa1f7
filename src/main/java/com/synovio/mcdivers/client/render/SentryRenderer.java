/*
 * Draws a sentry entity as a stack of baked mesh parts, and uses low-detail meshes once the camera
 * is more than 32 blocks away. render turns everything by the entity yaw and draws the pod and its
 * doors. Once deployment passes 0.02, it hands the same pose stack to renderTurret. renderTurret
 * raises the drum, yaws the turret to the aim angle and pitches the gun. It then draws either the
 * spinning gatling barrels or the recoiling machine gun, plus belt links and a muzzle flash at
 * full detail. Each transform builds on the previous one, so the push and pop order decides which
 * parts move together.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.synovio.mcdivers.entity.SentryEntity;
import com.synovio.mcdivers.entity.SentryGeometry;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the sentry pod at runtime out of baked body-part meshes.
 *
 * <p>The pose follows the deploy animation (see {@link SentryGeometry}):
 * the doors swing open and the turret rises out of the pod, then aims
 * from the entity's synced aim angles.
 */
public class SentryRenderer extends EntityRenderer<SentryEntity> {

    /** Squared distance beyond which the low-poly meshes are used. */
    private static final double LOD_DISTANCE_SQR = 32.0 * 32.0;

    /**
     * Picks the weapon variant; it is set only through the two factory methods below.
     */
    private final boolean gatling;

    private SentryRenderer(EntityRendererProvider.Context context, boolean gatling) {
        super(context);
        this.gatling = gatling;
        this.shadowRadius = 0.9f;
    }

    public static SentryRenderer machineGun(EntityRendererProvider.Context context) {
        return new SentryRenderer(context, false);
    }

    public static SentryRenderer gatling(EntityRendererProvider.Context context) {
        return new SentryRenderer(context, true);
    }

    @Override
    public void render(SentryEntity sentry, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // Compares the squared distance with 1024, so a sentry 40 blocks away (1600) gets the LOD
        // meshes.
        boolean lod = entityRenderDispatcher.distanceToSqr(sentry) > LOD_DISTANCE_SQR;
        float deploy = sentry.deployProgress(partialTicks);
        float yaw = sentry.getYRot();

        VertexConsumer opaque = buffers.getBuffer(ObjParts.SOLID);
        // Tints the model red while hurtTime is still positive.
        int overlay = OverlayTexture.pack(0.0f, sentry.hurtTime > 0);

        // Face the model along the entity's yaw.
        pose.pushPose();
        // This push is only popped after the turret is drawn, so every later part inherits the
        // entity yaw.
        pose.mulPose(Axis.YP.rotationDegrees(180.0f - yaw));

        ObjParts.render(pose, opaque, lod ? ObjParts.POD_LOD : ObjParts.POD, packedLight, overlay);

        float door = SentryGeometry.doorsOpen(deploy);
        // Each door hinge sits 0.64 out at its angle, so for a centre of 90 it lands at x 0.64, z
        // 0, height 0.51. It is then turned to face outward and swung about X by up to 188.533
        // degrees, scaled by the door fraction.
        for (float centre : SentryGeometry.DOOR_ANGLES) {
            float angle = centre * Mth.DEG_TO_RAD;
            pose.pushPose();
            pose.translate(
                    0.64 * Mth.sin(angle),
                    0.51,
                    -0.64 * Mth.cos(angle));
            pose.mulPose(Axis.YP.rotationDegrees(180.0f - centre));
            pose.mulPose(Axis.XP.rotationDegrees(188.533f * door));
            ObjParts.render(pose, opaque, lod ? ObjParts.DOOR_LOD : ObjParts.DOOR, packedLight, overlay);
            pose.popPose();
        }

        // Below this deploy fraction the turret is still stowed, so nothing is drawn for it.
        if (deploy > 0.02f) {
            renderTurret(sentry, partialTicks, deploy, yaw, lod, pose, buffers, opaque, packedLight, overlay);
        }

        pose.popPose();
        super.render(sentry, entityYaw, partialTicks, pose, buffers, packedLight);
    }

    private void renderTurret(SentryEntity sentry, float partialTicks, float deploy, float yaw, boolean lod,
                              PoseStack pose, MultiBufferSource buffers, VertexConsumer opaque,
                              int packedLight, int overlay) {
        // rotLerp takes the short way across the ±180 wrap, which plain lerp for the pitch does
        // not need.
        float aimYaw = Mth.rotLerp(partialTicks, sentry.aimYawO, sentry.aimYaw);
        float aimPitch = Mth.lerp(partialTicks, sentry.aimPitchO, sentry.aimPitch);

        // No push here: the rise, turret yaw and gun pitch stack onto the body pose that render
        // pops afterwards.
        pose.translate(0.0f, SentryGeometry.riseOffset(deploy), 0.0f);
        ObjParts.render(pose, opaque, lod ? ObjParts.DRUM_LOD : ObjParts.DRUM, packedLight, overlay);

        // The body is already turned by 180 - yaw, so adding yaw - aimYaw leaves a net 180 -
        // aimYaw. The turret then faces the aim direction whatever the body yaw is.
        pose.mulPose(Axis.YP.rotationDegrees(yaw - aimYaw));
        ObjParts.render(pose, opaque, lod ? ObjParts.TURRET_LOD : ObjParts.TURRET, packedLight, overlay);

        // Pitch the gun about its trunnion point, then draw it.
        pose.translate(0.0, 1.6, 0.0);
        // Pitch is applied after lifting to the 1.6 trunnion height, so the gun pivots there
        // rather than at the drum base.
        pose.mulPose(Axis.XP.rotationDegrees(-SentryGeometry.gunPitch(deploy, aimPitch)));

        if (gatling) {
            ObjParts.render(pose, opaque, lod ? ObjParts.GUN_GATLING_LOD : ObjParts.GUN_GATLING,
                    packedLight, overlay);
            // The barrel cluster spins about its own axis.
            pose.pushPose();
            // The roll is interpolated between the previous and current tick values for smooth
            // spin between ticks.
            float roll = Mth.lerp(partialTicks, sentry.barrelRollO, sentry.barrelRoll);
            pose.mulPose(Axis.ZP.rotationDegrees(roll));
            ObjParts.render(pose, opaque, lod ? ObjParts.BARRELS_GATLING_LOD : ObjParts.BARRELS_GATLING,
                    packedLight, overlay);
            pose.popPose();
        } else {
            // The machine gun recoils along its axis.
            pose.translate(0.0f, 0.0f, 0.06f * sentry.recoil(partialTicks));
            ObjParts.render(pose, opaque, lod ? ObjParts.GUN_MG_LOD : ObjParts.GUN_MG, packedLight, overlay);
        }

        // At LOD distance the belt and muzzle flash are skipped entirely.
        if (lod) {
            return;
        }

        // Ammo belt links laid along the feed path.
        renderBelt(sentry.beltTravel(partialTicks),
                gatling ? SentryGeometry.BELT_GATLING : SentryGeometry.BELT_MG,
                pose, opaque, packedLight, overlay);

        // The flash is pushed out along -Z in gun space to the muzzle, 1.34 for the gatling and
        // 1.26 for the MG. The seed changes each tick and differs between sentries.
        if (sentry.muzzleFlash()) {
            pose.translate(0.0, 0.0, -(gatling ? 1.34 : 1.26));
            MuzzleFlash.render(pose, buffers, gatling ? 0.45f : 0.35f,
                    sentry.tickCount * 31 + sentry.getId());
        }
    }

    /**
     * Lays belt-link segments along a polyline in the gun's local space.
     * {@code travel} is in belt links consumed; the phase tracks the fractional
     * part so links glide smoothly instead of popping one at a time.
     */
    private static void renderBelt(float travel, Vec3[] path, PoseStack pose,
                                   VertexConsumer opaque, int packedLight, int overlay) {
        final double linkLength = 0.034;
        // Only the fractional part matters: a travel of 5.3 gives phase 0.3, so the first link
        // sits 0.3 × 0.034 = 0.0102 along the path.
        double phase = travel - Math.floor(travel);

        int segment = 0;
        double segmentStart = 0.0;
        int link = 0;

        while (true) {
            // Link n lies (n + phase) link lengths from the path start.
            double distance = (link + phase) * linkLength;
            // segmentStart accumulates the lengths of the segments passed, so the segment holding
            // the current distance is found without restarting from zero.
            while (segment < path.length - 1
                    && distance > segmentStart + path[segment + 1].distanceTo(path[segment])) {
                segmentStart += path[segment + 1].distanceTo(path[segment]);
                segment++;
            }
            // Stops once a link runs past the last point; a path of zero or one point draws
            // nothing.
            if (segment >= path.length - 1) {
                break;
            }
            Vec3 a = path[segment];
            Vec3 b = path[segment + 1];
            // Interpolates within the segment by how far the link is past segmentStart, divided by
            // the segment length.
            Vec3 point = a.add(b.subtract(a).scale((distance - segmentStart) / b.distanceTo(a)));
            pose.pushPose();
            pose.translate(point.x, point.y, point.z);
            // Turns the link about Z to follow the segment direction in the XY plane; the Z change
            // of the segment is ignored.
            pose.mulPose(Axis.ZP.rotation((float) Math.atan2(b.y - a.y, b.x - a.x)));
            ObjParts.render(pose, opaque, ObjParts.BELT_LINK, packedLight, overlay);
            pose.popPose();
            link++;
        }
    }

    @Override
    public ResourceLocation getTextureLocation(SentryEntity sentry) {
        // The mesh parts sample the block atlas, so that is the texture reported.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
