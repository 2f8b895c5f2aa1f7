package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Camera helpers shared by the level-stage renderers in this package.
 */
public final class LevelStage {

    private LevelStage() {}

    /** The stage's model-view matrix combined with the event's pose. */
    public static Matrix4f view(RenderLevelStageEvent event) {
        // A new matrix, so the event's model-view matrix is not changed.
        return new Matrix4f(event.getModelViewMatrix()).mul(event.getPoseStack().last().pose());
    }

    /**
     * For the after-sky stage, pushes the stage's model-view matrix onto the
     * render system's model-view stack. Returns whether anything was pushed,
     * for {@link #popCamera}.
     */
    public static boolean pushCamera(RenderLevelStageEvent event) {
        // Other stages push nothing, and popCamera must then be given false so the stack stays
        // balanced.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return false;
        RenderSystem.getModelViewStack().pushMatrix().mul(event.getModelViewMatrix());
        // The pushed matrix takes effect only once applied; the pop applies again to restore the
        // previous one.
        RenderSystem.applyModelViewMatrix();
        return true;
    }

    /** Undoes what {@link #pushCamera} pushed, if it pushed anything. */
    public static void popCamera(boolean pushed) {
        if (pushed) {
            RenderSystem.getModelViewStack().popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }
}
