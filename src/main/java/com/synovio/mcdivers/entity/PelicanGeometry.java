package com.synovio.mcdivers.entity;

/**
 * Model-space anchors for the Pelican's moving parts.
 */
public final class PelicanGeometry {

    /** Engine pod pivot. */
    public static final float POD_PIVOT_X = 3.522F;
    /**
     * Pod pivot coordinates in model units, matching the model-space offsets used by toWorld.
     */
    public static final float POD_PIVOT_Y = 2.693F;
    public static final float POD_PIVOT_Z = 0.642F;
    public static final float POD_TILT = 90.0F;
    public static final float POD_CANT = 19.0F;

    public static final float RAMP_HINGE_Y = 0.536F;
    public static final float RAMP_HINGE_Z = 1.998F;
    /**
     * Angle of the fully open ramp. PelicanEntity scales it by the ramp value, which is at most
     * HOVER_RAMP while hovering.
     */
    public static final float RAMP_OPEN = 65.227F;

    public static final float FLAP_HINGE_X = 1.091F;
    public static final float FLAP_HINGE_Y = 0.375F;
    public static final float FLAP_HINGE_Z = 2.913F;
    /** Unit fold axis of the flap. */
    public static final float FLAP_AXIS_Y = -0.18120573F;
    public static final float FLAP_AXIS_Z = 0.9834452F;
    public static final float FLAP_FOLD = 200.0F;

    public static final float GEAR_HINGE_Y = 1.132F;
    public static final float GEAR_HINGE_Z = -3.103F;
    public static final float GEAR_LIFT = 0.7F;
    /**
     * The rear gear moves by its own lift distance, separate from GEAR_LIFT.
     */
    public static final float REAR_GEAR_LIFT = 0.42F;
    public static final float REAR_GEAR_FORWARD = 1.4F;
    /** Source of the engine wash. */
    public static final float WASH_X = 5.7F;
    public static final float WASH_Z = 0.64F;
    /** The aircraft's point of rotation for its attitude. */
    public static final float ATTITUDE_PIVOT_Y = 2.5F;

    private PelicanGeometry() {
    }
}
