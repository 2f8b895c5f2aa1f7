package com.synovio.mcdivers.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Opening and closing progress of a landed hellpod, derived from the game time.
 */
public final class Hellpod
{
    /** Ticks the pod takes to open after landing (1 s). */
    public static final int DEPLOY_TICKS = 20;

    /** Ticks the pod takes to close once emptied (1.5 s). */
    public static final int CLOSE_TICKS = 30;

    /** Empty-pod duration in ticks (10 s). */
    public static final int EMPTY_TICKS = 200;

    /** Height of the mount's top, in blocks. */
    public static final double MOUNT_TOP = 0.8;

    private Hellpod() {}

    /**
     * @return how far the pod has opened since landing, from 0 to 1.
     */
    public static float deploy(Level level, int landedAt, float partialTicks)
    {
        // Game time is cast to int to match the int landing tick; the clamp keeps the value in
        // 0..1 before landing and after the opening is done.
        return Mth.clamp(((int) level.getGameTime() - landedAt + partialTicks) / (float) DEPLOY_TICKS, 0.0F, 1.0F);
    }

    /**
     * @return how far the pod has closed since it was emptied, from 0 to 1; 0 while it
     *         is not empty.
     */
    public static float closing(Level level, boolean empty, int emptiedAt, float partialTicks)
    {
        // Closing is measured from the emptied tick and reaches 1 after 30 ticks; a pod that is
        // not empty always reads 0, whatever emptiedAt holds.
        return empty
               ? Mth.clamp(((int) level.getGameTime() - emptiedAt + partialTicks) / (float) CLOSE_TICKS, 0.0F, 1.0F)
               : 0.0F;
    }

    /**
     * @return how far the doors are open: opening with {@code deploy}, shutting over
     *         the latter part of {@code closing}.
     */
    public static float doorsOpen(float deploy, float closing)
    {
        // The doors stay fully open until closing reaches 0.4, then shut smoothly by 1.0.
        return SentryGeometry.doorsOpen(deploy) * (1.0F - SentryGeometry.smoothstep(0.4F, 1.0F, closing));
    }

    /**
     * @return how high the mount stands: rising with {@code deploy}, lowering over
     *         the first part of {@code closing}.
     */
    public static float mountRise(float deploy, float closing)
    {
        // The mount lowers over closing 0 to 0.6, so it is already down before the doors finish
        // shutting.
        return SentryGeometry.riseOffset(deploy * (1.0F - SentryGeometry.smoothstep(0.0F, 0.6F, closing)));
    }
}
