package com.synovio.mcdivers.client;

import com.synovio.mcdivers.client.render.LevelStage;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.stratagem.Stratagem;

import java.util.Iterator;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Draws a HUD label with the stratagem name, seconds left and distance, placed on the light beam
 * of a planted beacon.
 */
public final class BeaconIndicatorHud {

    /** Beacons farther than this are not shown. */
    private static final double MAX_DISTANCE = 256.0;
    /** Margin from the screen edges. */
    private static final float MARGIN = 24.0f;
    /** Points nearer than this in clip space are cut off. */
    private static final float NEAR_W = 0.05f;
    /** The label's backdrop. */
    private static final int BACKDROP = 0x90000000;

    /** View-projection matrix of the last world render. */
    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    /**
     * Camera position the clip transform subtracts from world points; only meaningful once
     * cameraValid is true.
     */
    private static Vec3 cameraPos = Vec3.ZERO;
    private static boolean cameraValid;

    private BeaconIndicatorHud() {}

    /** Keeps the camera matrix and position of the world render. */
    public static void captureCamera(RenderLevelStageEvent event) {
        // Projection times view, so a camera-relative point goes view first, then projection.
        VIEW_PROJECTION.set(event.getProjectionMatrix()).mul(LevelStage.view(event));
        cameraPos = event.getCamera().getPosition();
        cameraValid = true;
    }

    public static void render(GuiGraphics g, float partialTick) {
        var mc = Minecraft.getInstance();
        // Nothing is drawn until a world frame has stored the camera matrix, and nothing is drawn
        // while the GUI is hidden.
        if (!cameraValid || mc.level == null || mc.options.hideGui) return;

        // Interpolated game time in ticks, comparable with arriveAt and endAt.
        double now = mc.level.getGameTime() + partialTick;
        Font font = mc.font;
        int guiW = g.guiWidth();
        int guiH = g.guiHeight();

        // An explicit iterator is used so that stale beacons can be dropped from the shared list
        // while walking it.
        Iterator<StratagemBeaconEntity> it = StratagemBeaconEntity.clientBeacons().iterator();
        while (it.hasNext()) {
            StratagemBeaconEntity beacon = it.next();
            if (beacon.isRemoved() || beacon.level() != mc.level) {
                // beacons that are gone or in another world are dropped from the list
                it.remove();
                continue;
            }
            Stratagem s = beacon.stratagem();
            // not shown unless stuck in the ground with a resolved stratagem
            if (!beacon.isStuck() || s == null) continue;

            Vec3 ground = beacon.getPosition(partialTick);
            // Squared distances are compared, so 256 blocks becomes 65536 and no square root is
            // taken.
            if (ground.distanceToSqr(cameraPos) > MAX_DISTANCE * MAX_DISTANCE) continue;

            Component timer = timerText(beacon, now);
            if (timer == null) continue; // time is up

            // the light beam from the ground up to 192 blocks above
            float[] line = visibleBeamMidpoint(ground, ground.add(0, 8 * 24, 0), guiW, guiH);
            if (line == null) continue; // not visible on screen
            // distance is measured from the player's position (the camera's without a player)
            Vec3 origin = mc.player != null ? mc.player.getPosition(partialTick) : cameraPos;
            Component name = Component.translatable(s.translationKey())
                    .withStyle(ChatFormatting.YELLOW);
            Component distance =
                    Component.translatable("beacon.mcdivers.distance", Math.round(origin.distanceTo(ground)))
                            .withStyle(ChatFormatting.GRAY);

            drawLabel(g, font, name, timer, distance, Math.round(line[0]), Math.round(line[1]));
        }
    }

    /** Seconds to arrival in red until arrival, then seconds left in gold. Null once both have passed. */
    private static Component timerText(StratagemBeaconEntity beacon, double now) {
        // Ticks are converted to seconds at 20 ticks per second, so 30 ticks left reads "1.5".
        double toArrival = (beacon.arriveAt() - now) / 20.0;
        if (toArrival > 0) {
            return Component.translatable("beacon.mcdivers.inbound", seconds(toArrival))
                    .withStyle(ChatFormatting.RED);
        }
        // endAt is only checked once arrival has passed, so a beacon shows either the inbound
        // timer or the remaining timer, never both.
        double toCleanup = (beacon.endAt() - now) / 20.0;
        return toCleanup > 0
                ? Component.translatable("beacon.mcdivers.remaining", seconds(toCleanup)).withStyle(ChatFormatting.GOLD)
                : null;
    }

    private static String seconds(double value) {
        // Locale.ROOT keeps the decimal point as "." whatever the player's locale is.
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Cuts the segment at the NEAR_W plane in clip space and returns the screen position of the
     * midpoint of the part left on screen (margin included). Null if no part is visible.
     */
    private static float[] visibleBeamMidpoint(Vec3 bottom, Vec3 top, int w, int h) {
        Vector4f a = toClip(bottom);
        Vector4f b = toClip(top);
        // Both ends are behind or too close to the camera, so no part of the beam can be
        // projected.
        if (a.w < NEAR_W && b.w < NEAR_W) return null;
        // The near end is moved along the segment to where w equals NEAR_W. For a.w=-1 and b.w=3
        // that gives t=0.2625. Dividing by a w near zero or below it would flip or blow up the
        // screen position.
        if (a.w < NEAR_W) a = lerp(a, b, (NEAR_W - a.w) / (b.w - a.w));
        else if (b.w < NEAR_W) b = lerp(b, a, (NEAR_W - b.w) / (a.w - b.w));

        // NDC is mapped to GUI pixels, with y flipped because screen y grows downward.
        float ax = (a.x / a.w + 1) * 0.5f * w;
        float ay = (1 - a.y / a.w) * 0.5f * h;
        float bx = (b.x / b.w + 1) * 0.5f * w;
        float by = (1 - b.y / b.w) * 0.5f * h;

        // clip the segment to the screen (margin included)
        float dx = bx - ax, dy = by - ay;
        float t0 = 0, t1 = 1;
        // Liang–Barsky clipping against the screen rectangle inset by MARGIN: p is the edge
        // direction term, q is the distance of the start point inside that edge.
        float[] p = {-dx, dx, -dy, dy};
        float[] q = {ax - MARGIN, w - MARGIN - ax, ay - MARGIN, h - MARGIN - ay};
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                // A segment running parallel to an edge and lying outside it cannot become
                // visible.
                if (q[i] < 0) return null;
            } else {
                float r = q[i] / p[i];
                if (p[i] < 0) t0 = Math.max(t0, r);
                else t1 = Math.min(t1, r);
            }
        }
        // An empty parameter range means the segment misses the inset rectangle.
        if (t0 > t1) return null;
        float tm = (t0 + t1) * 0.5f;
        return new float[] {ax + dx * tm, ay + dy * tm};
    }

    private static Vector4f toClip(Vec3 world) {
        return VIEW_PROJECTION.transform(new Vector4f(
                (float) (world.x - cameraPos.x),
                (float) (world.y - cameraPos.y),
                (float) (world.z - cameraPos.z),
                1.0f));
    }

    private static Vector4f lerp(Vector4f a, Vector4f b, float t) {
        return new Vector4f(a).lerp(b, t);
    }

    private static void drawLabel(GuiGraphics g, Font font,
                                  Component name, Component timer, Component distance, int x, int y) {
        // The widest of the three lines plus 4 px of padding on each side. The 32 px backdrop is
        // centred vertically on y.
        int w = Math.max(Math.max(font.width(name), font.width(timer)), font.width(distance)) + 8;
        int top = y - 16;
        g.fill(x - w / 2, top, x + w / 2, top + 32, BACKDROP);
        g.drawCenteredString(font, name, x, top + 2, 0xFFFFFFFF);
        g.drawCenteredString(font, timer, x, top + 12, 0xFFFFFFFF);
        g.drawCenteredString(font, distance, x, top + 22, 0xFFFFFFFF);
    }
}
