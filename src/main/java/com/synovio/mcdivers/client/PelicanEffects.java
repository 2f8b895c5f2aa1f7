/*
 * Drives the client-side engine sound and ground dust of each pelican from calls to stepped, which
 * pass the pelican, its age and a pose. Each call drops stopped engine loops and starts a loop for
 * a pelican that lacks one while its age is under endAge. It then feeds the pose and the pelican's
 * alpha into that loop, which moves the sound and sets its volume and pitch. It also plays the
 * ramp sound at two exact ages, and on even ages spawns dust under both pods. ENGINES is the
 * shared loop state: EngineLoop.tick removes its own entry once the pelican is removed, and clear
 * empties it.
 */
package com.synovio.mcdivers.client;

import com.synovio.mcdivers.entity.PelicanEntity;
import com.synovio.mcdivers.registry.ModSounds;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Client-side effects for the Pelican. */
public final class PelicanEffects {

    private static final float ENGINE_RANGE = 96f;
    /** Highest altitude above the ground at which the engine wash still raises dust. */
    private static final double WASH_HEIGHT = 20;

    /** One engine loop per pelican; the WeakHashMap also drops loops of pelicans that are gone. */
    private static final Map<PelicanEntity, EngineLoop> ENGINES = new WeakHashMap<>();

    private PelicanEffects() {}

    public static void stepped(PelicanEntity pelican, int age, PelicanEntity.Pose pose) {
        Minecraft mc = Minecraft.getInstance();

        // Pruning first means a pelican whose loop has stopped gets a fresh one just below, as
        // long as its age is still under endAge.
        ENGINES.values().removeIf(AbstractTickableSoundInstance::isStopped);
        // Past endAge no new loop starts, but an existing loop keeps being updated on later calls.
        if (!ENGINES.containsKey(pelican) && age < pelican.endAge()) {
            EngineLoop loop = new EngineLoop(pelican);
            ENGINES.put(pelican, loop);
            mc.getSoundManager().play(loop);
        }
        EngineLoop loop = ENGINES.get(pelican);
        // alpha(age) scales the volume, so the engine can fade as the pelican's alpha changes.
        if (loop != null) loop.update(pose, pelican.alpha(age));

        // Ramp hydraulics: shortly before the ramp opens and when it closes.
        if ((age == pelican.rampOpenAge() - 30 || age == pelican.rampCloseAge())) {
            // The hinge offset is turned by the pose yaw through toWorld, so the sound comes from
            // the ramp whichever way the pelican faces.
            Vec3 hinge = pose.pos().add(PelicanEntity.toWorld(0,
                    0.536F, 1.998F, pose.yaw()));
            pelican.level().playLocalSound(hinge.x, hinge.y, hinge.z,
                    ModSounds.PELICAN_RAMP.get(), SoundSource.NEUTRAL, 2f, 1f, false);
        }

        // Dust spawns only on even ages and only while pods exceed 0.3; the pattern match also
        // supplies the ClientLevel that wash needs.
        if (age % 2 == 0 && pose.pods() > 0.3f && pelican.level() instanceof ClientLevel level) {
            wash(level, pose);
        }
    }

    // ---- engine wash ----

    /** Ground dust blown up under both engine pods. */
    private static void wash(ClientLevel level, PelicanEntity.Pose pose) {
        // Zero pitch gives a level heading along the yaw, so the dust is blown horizontally.
        Vec3 heading = Vec3.directionFromRotation(0, pose.yaw());
        // side is -1, then 1, which mirrors the pod offset to ±5.7 across the pelican.
        for (int side = -1; side <= 1; side += 2) {
            Vec3 p = pose.pos().add(PelicanEntity.toWorld(
                    side * 5.7F, 0,
                    0.64F, pose.yaw()));
            // top is the surface height of the pod's column, so height is the pod's altitude above
            // that surface.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                    Mth.floor(p.x), Mth.floor(p.z));
            double height = p.y - top;
            // A pod more than one block under the surface, or higher than WASH_HEIGHT, raises no
            // dust.
            if (height < -1 || height > WASH_HEIGHT) continue;
            // Strength falls linearly with altitude. With pods 1, throttle 1 and height 5, it is 1
            // × (1 − 5/20) = 0.75. A negative height counts as 0, which gives full strength.
            float strength = (float) (pose.pods() * pose.throttle()
                    * (1 - Math.max(0, height) / WASH_HEIGHT));
            DustCloudEffects.jetWash(level, new Vec3(p.x, top, p.z),
                    new Vec3(p.x, top, p.z), heading, strength);
        }
    }

    // ---- lifecycle ----

    public static void clear() {
        // Forgets every loop, so the next stepped call starts a new loop for any pelican still
        // under endAge.
        ENGINES.clear();
    }

    /** Looping engine sound that follows the pelican. */
    private static final class EngineLoop extends AbstractTickableSoundInstance {
        private final PelicanEntity pelican;

        EngineLoop(PelicanEntity pelican) {
            super(ModSounds.PELICAN_ENGINE.get(), SoundSource.NEUTRAL, pelican.level().getRandom());
            this.pelican = pelican;
            this.looping = true;
            this.delay = 0;
            this.x = pelican.getX();
            this.y = pelican.getY();
            this.z = pelican.getZ();
            // The loop starts almost silent at the spawn position, and update moves it and sets
            // its real volume.
            this.volume = 0.01f;
        }

        void update(PelicanEntity.Pose pose, float alpha) {
            Vec3 p = pose.pos().add(0, 2.5, 0);
            this.x = p.x;
            this.y = p.y;
            this.z = p.z;
            // For example, throttle 0.5 and alpha 1 give 6 × 0.8 = 4.8. The 0.01 floor keeps it
            // audible at alpha 0. Pitch runs from 0.7 at idle to 1.15 at full throttle.
            this.volume = Math.max(0.01f, 6f * (0.6f + 0.4f * pose.throttle()) * alpha);
            this.pitch = 0.7f + 0.45f * pose.throttle();
        }

        @Override
        public void tick() {
            // Stopping here marks the loop stopped, and the loop leaves the map with its pelican.
            if (pelican.isRemoved()) {
                this.stop();
                ENGINES.remove(pelican);
            }
        }

        @Override
        public boolean canStartSilent() {
            // Lets the sound manager start the loop even at its near-silent starting volume.
            return true;
        }
    }
}
