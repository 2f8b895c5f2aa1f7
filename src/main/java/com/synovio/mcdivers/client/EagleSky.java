package com.synovio.mcdivers.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synovio.mcdivers.client.render.EagleJetRenderer;
import com.synovio.mcdivers.entity.EagleJetEntity;
import com.synovio.mcdivers.entity.JetFormation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * The replica flights this client currently holds, keyed by jet id, and where they are stepped
 * and drawn. A flight is created either from an inbound flight plan ({@link #inbound}) or from
 * a tracked jet entity ({@link #tracked}), at most once per id, and dropped once it is
 * {@link #over} or its level changes.
 */
public final class EagleSky {
    /** Distance beyond 512 blocks at which a flight past its climb counts as gone. */
    private static final double GONE_MARGIN = 32.0;

    private static final Map<Integer, EagleJetEntity> FLIGHTS = new HashMap<>();

    private EagleSky() {
    }

    /** Creates a replica from a flight plan, unless one already exists for this jet id. */
    public static void inbound(final int jetId, final EagleJetEntity.FlightPlan plan) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            // computeIfAbsent keeps the first replica for an id; a later plan for the same id is
            // ignored.
            FLIGHTS.computeIfAbsent(jetId, id -> EagleJetEntity.replica(level, id, plan));
        }
    }

    /** Creates a replica from a tracked jet entity, unless one already exists for its id. */
    public static void tracked(final EagleJetEntity jet) {
        // A replica is built from the tracked jet's plan in its level, keyed by the entity id; the
        // tracked entity itself is not stored.
        FLIGHTS.computeIfAbsent(jet.getId(), id -> EagleJetEntity.replica(jet.level(), id, jet.plan()));
    }

    @Nullable
    public static EagleJetEntity flight(final int jetId) {
        return FLIGHTS.get(jetId);
    }

    /** Once per client tick: steps every replica and drops those that are over. */
    public static void tick(final ClientLevel level) {
        if (FLIGHTS.isEmpty()) {
            return;
        }
        final Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        final Iterator<EagleJetEntity> it = FLIGHTS.values().iterator();
        while (it.hasNext()) {
            final EagleJetEntity flight = it.next();
            // Replicas from a previous level are dropped without stepping.
            if (flight.level() != level) {
                it.remove();
            } else {
                flight.stepReplica();
                if (over(flight, camera)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * A flight is over once its plan has run out, or once it is past its climb and every member
     * is farther than {@code 512 + GONE_MARGIN} blocks from the camera.
     */
    private static boolean over(final EagleJetEntity flight, final Vec3 camera) {
        final int age = flight.clientAge();
        // 800 ticks matches the length of the attitude tables and the flyby's tick cap.
        if (age >= 800) {
            return true;
        }
        // Never over during the climb, even if the jet starts far away.
        if (age <= flight.climbAge()) {
            return false;
        }
        // The extra margin beyond the flyby's 512-block fade keeps the replica alive until the
        // sound has faded.
        final double gone = 512.0 + GONE_MARGIN;
        for (final JetFormation.Member m : flight.formation().members()) {
            if (flight.memberPosition(m, age).distanceToSqr(camera) < gone * gone) {
                return false;
            }
        }
        return true;
    }

    public static void render(final RenderLevelStageEvent event) {
        if (FLIGHTS.isEmpty() || event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        final PoseStack poseStack = event.getPoseStack();
        final Vec3 camera = event.getCamera().getPosition();
        final float partialTicks = ClientTime.partialTick();
        final MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        for (final EagleJetEntity flight : FLIGHTS.values()) {
            EagleJetRenderer.draw(flight, partialTicks, poseStack, buffers, camera, event.getFrustum());
        }
        // Flush what the replicas buffered.
        buffers.endLastBatch();
    }

    public static void clear() {
        FLIGHTS.clear();
    }
}
