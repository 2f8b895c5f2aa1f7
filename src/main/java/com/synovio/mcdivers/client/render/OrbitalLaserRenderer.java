/*
 * Draws the orbital laser as four pairs of beams set around the entity's sky direction. render
 * turns the local +Y axis onto that direction and spins the bundle over time. It then places a
 * beam pair at each corner of a small square: a pulsing outer beam and a faster core beam.
 * shouldRender stretches the culling box along the same direction by HEIGHT, so the beams stay
 * drawn while the entity's own box is off screen.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.synovio.mcdivers.entity.OrbitalLaserEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;
import org.joml.Vector3fc;

/** The orbital laser: a rotating bundle of four beams, each an outer beam
 * around a core, pointing along the entity's sky direction. */
public class OrbitalLaserRenderer extends EntityRenderer<OrbitalLaserEntity> {

    private static final int HEIGHT = 320;
    private static final int OUTER_COLOR = 0xFFFFD21F;
    private static final int CORE_COLOR = 0xFFFFF6B8;

    public OrbitalLaserRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No ground shadow is cast for the beam.
        shadowRadius = 0;
    }

    @Override
    public void render(OrbitalLaserEntity entity, float yaw, float partialTick, PoseStack stack,
            MultiBufferSource buffers, int light) {
        // Age in ticks including the fraction of the current tick, so pulse, spin and beam scroll
        // move smoothly between ticks.
        float age = entity.tickCount + partialTick;
        // Oscillates between 0.92 and 1.08, one cycle roughly every 7.85 ticks (2π / 0.8).
        float pulse = 1f + 0.08f * (float) Math.sin(age * 0.8f);
        Vector3fc direction = entity.skyDirection();
        stack.pushPose();
        // Rotates local +Y onto the sky direction, so beams drawn along +Y point along it.
        stack.mulPose(new Quaternionf().rotationTo(0, 1, 0, direction.x(), direction.y(), direction.z()));
        // Spins the bundle about the beam axis at 3 degrees per tick, one turn every 120 ticks.
        stack.mulPose(Axis.YP.rotationDegrees(age * 3));
        // Four offsets of ±0.45 on X and Z, the corners of a 0.9 square centred on the axis.
        float[][] tubes = {{0.45f, 0.45f}, {-0.45f, 0.45f}, {0.45f, -0.45f}, {-0.45f, -0.45f}};
        for (float[] tube : tubes) {
            stack.pushPose();
            stack.translate(tube[0], 0, tube[1]);
            // The outer pass scales 0.6 by the pulse; the core below uses a fixed 0.25 and a
            // faster time argument (age * 6 against age * 4).
            Beams.render(stack, buffers, age * 4, HEIGHT, OUTER_COLOR, 0.6f * pulse);
            Beams.render(stack, buffers, age * 6, HEIGHT, CORE_COLOR, 0.25f);
            stack.popPose();
        }
        stack.popPose();
        super.render(entity, yaw, partialTick, stack, buffers, light);
    }

    @Override
    public boolean shouldRender(OrbitalLaserEntity entity, Frustum frustum, double x, double y, double z) {
        Vector3fc direction = entity.skyDirection();
        // Worked example: with a straight-up direction (0, 1, 0) the box, first grown by 2 on each
        // side, extends 320 blocks upward.
        AABB reach = entity.getBoundingBox().inflate(2)
                .expandTowards(direction.x() * HEIGHT, direction.y() * HEIGHT, direction.z() * HEIGHT);
        // Both the entity's own distance check and the stretched box's frustum test must pass.
        return entity.shouldRender(x, y, z) && frustum.isVisible(reach);
    }

    @Override
    public ResourceLocation getTextureLocation(OrbitalLaserEntity entity) {
        // Reuses the beacon beam texture.
        return BeaconRenderer.BEAM_LOCATION;
    }
}
