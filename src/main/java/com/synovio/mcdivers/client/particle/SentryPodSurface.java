package com.synovio.mcdivers.client.particle;

import com.synovio.mcdivers.entity.SentryEntity;
import com.synovio.mcdivers.entity.SentryGeometry;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Analytic height field of a deployed sentry pod's turret, hull and door trays, in world space. */
final class SentryPodSurface implements CasingParticle.Surface {
    /**
     * Tray base and tip are points on the door tray before the hinge offset is added, rotated
     * about x by the tray's tilt angle.
     */
    private static final Vec3 TRAY_BASE = SentryGeometry.rotX(
            new Vec3(0.0, 0.0, 0.64 * Math.cos(Math.toRadians(45)) - 0.64), SentryGeometry.DOOR_OPEN);
    private static final Vec3 TRAY_TIP = SentryGeometry.rotX(
            new Vec3(0.0, 0.55, 0.24 * Math.cos(Math.toRadians(45)) - 0.64), SentryGeometry.DOOR_OPEN);
    private static final double TRAY_HALF_WIDTH_BASE = 0.64 * Math.cos(Math.toRadians(45));
    private static final double TRAY_HALF_WIDTH_TIP = 0.24 * Math.cos(Math.toRadians(45));

    /** Upward-facing normal of the tray plane in the wing frame. */
    private static final Vec3 TRAY_NORMAL;

    static {
        Vec3 along = TRAY_TIP.subtract(TRAY_BASE);
        Vec3 n = along.cross(new Vec3(1, 0, 0)).normalize();
        // Cross product sign depends on the tray direction, so it is flipped to keep the normal
        // pointing up.
        TRAY_NORMAL = n.y < 0 ? n.scale(-1) : n;
    }

    private static final double TURRET_BASE_R = 0.42;
    private final SentryEntity sentry;
    private Vec3 normal = new Vec3(0.0, 1.0, 0.0);

    SentryPodSurface(SentryEntity sentry) {
        this.sentry = sentry;
    }

    @Override
    public boolean valid() {
        // Casings land on the pod only once it is fully deployed and still present.
        return !sentry.isRemoved() && sentry.deployProgress(0.0F) >= 1.0F;
    }

    @Override
    public Vec3 normal() {
        return normal;
    }

    @Override
    public double height(double x, double z) {
        float podYaw = sentry.getYRot();
        // Pod-local offset.
        Vec3 local = SentryGeometry.rotY(
                new Vec3(x - sentry.getX(), 0.0, z - sentry.getZ()), podYaw - 180.0F);
        // Radii between 0.42 and 0.55 have no hull surface here; only a tray can cover them.
        double r = Math.sqrt(local.x * local.x + local.z * local.z);
        double best = Double.NaN;
        Vec3 bestNormal = null;
        // Turret top, flat hull ring and sloped skirt, chosen by radius.
        if (r <= TURRET_BASE_R) {
            best = SentryGeometry.PLINTH_TOP;
            bestNormal = new Vec3(0.0, 1.0, 0.0);
        } else if (r >= SentryGeometry.HOLE_R && r <= SentryGeometry.DECK_R) {
            best = SentryGeometry.DECK_Y;
            bestNormal = new Vec3(0.0, 1.0, 0.0);
        } else if (r > SentryGeometry.DECK_R && r <= SentryGeometry.SKIRT_R) {
            // The skirt falls from the deck height at r = DECK_R to 0 at r = SKIRT_R.
            double slope = SentryGeometry.DECK_Y / (SentryGeometry.SKIRT_R - SentryGeometry.DECK_R);
            best = (SentryGeometry.SKIRT_R - r) * slope;
            bestNormal = new Vec3(local.x / r * slope, 1.0, local.z / r * slope).normalize();
        }
        // Door trays: the highest surface under the point wins.
        for (float angle : SentryGeometry.DOOR_ANGLES) {
            float t = angle * Mth.DEG_TO_RAD;
            // Wing frame: out = (sin t, -cos t), side = (cos t, sin t); the hinge sits 0.64 out.
            double ox = Mth.sin(t);
            double oz = -Mth.cos(t);
            double hx = local.x - SentryGeometry.DOOR_HINGE_R * ox;
            double hz = local.z - SentryGeometry.DOOR_HINGE_R * oz;
            double out = hx * ox + hz * oz;
            double lateral = Math.abs(hx * -oz + hz * ox);
            // t2 is the fraction along the tray from base (0) to tip (1); points outside that span
            // or wider than the tapering half width miss the tray.
            double t2 = (out - TRAY_BASE.z) / (TRAY_TIP.z - TRAY_BASE.z);
            if (t2 < 0.0 || t2 > 1.0
                    || lateral > Mth.lerp(t2, TRAY_HALF_WIDTH_BASE, TRAY_HALF_WIDTH_TIP)) {
                continue;
            }
            // DOOR_HINGE_Y is the hinge height above the pod origin.
            double h = SentryGeometry.DOOR_HINGE_Y + Mth.lerp(t2, TRAY_BASE.y, TRAY_TIP.y);
            if (Double.isNaN(best) || h > best) {
                best = h;
                // Rotates the wing-frame normal into the pod frame for this door's angle.
                bestNormal = new Vec3(
                        TRAY_NORMAL.z * ox - TRAY_NORMAL.x * oz, TRAY_NORMAL.y,
                        TRAY_NORMAL.z * oz + TRAY_NORMAL.x * ox);
            }
        }
        if (bestNormal == null) {
            // NaN means no pod surface lies under the point.
            return Double.NaN;
        }
        // Side effect: normal() reports the normal of the last point queried, so read it right
        // after height().
        normal = SentryGeometry.rotY(bestNormal, 180.0F - podYaw);
        return sentry.getY() + best;
    }
}
