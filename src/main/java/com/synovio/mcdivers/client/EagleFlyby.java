package com.synovio.mcdivers.client;

import com.synovio.mcdivers.entity.EagleJetEntity;
import com.synovio.mcdivers.entity.JetFormation;
import com.synovio.mcdivers.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The fly-by sound of one formation, one voice per sounding member. Each voice is heard from
 * where its jet was when the sound left it, so the delay and the Doppler shift follow from the
 * sound's travel time.
 *
 * <p>Two looping cues ({@code EAGLE_FLYBY_APPROACH}/{@code RECEDE}) are crossfaded on the closing
 * speed, the one-shot {@link ModSounds#EAGLE_FLYBY_PASS} plays around the closest approach and
 * ducks the loops while it does, and the lead voice sets off a sonic boom once.
 */
public final class EagleFlyby {
    /**
     * Speed of sound in blocks per tick: 343 m/s at one block per metre and 20 ticks per second,
     * about 17.15.
     */
    private static final double SOUND_SPEED = 343.0 / 20.0;
    /** Distance (blocks) at and under which the distance gain is full. */
    private static final double FULL_VOLUME = 32.0;
    /** Distance (blocks) at which the distance gain reaches zero. */
    private static final double AUDIBLE = 480.0;
    /** The pass layer only plays when the closest approach is nearer than this (blocks). */
    private static final double PASS_DISTANCE = 80.0;
    /** Ticks either side of the arrival in which the pass may start; also where its duck is deepest. */
    private static final int PASS_DROP = 15;
    /** Ticks the pass layer ducks the loops for. */
    private static final int PASS_LENGTH = 64;
    /** Ticks ahead searched for the closest approach. */
    private static final int LOOK_AHEAD = 160;
    /** Fade-in length in ticks. */
    private static final int FADE = 20;
    /** Fade-out length in ticks once the jet has gone. */
    private static final int FADE_OUT = 40;
    /** Longest this runs. */
    private static final int MAX_TICKS = 800;
    /**
     * The lead voice's boom only fires when its predicted closest approach is nearer than this
     * (blocks).
     */
    private static final double BOOM_DISTANCE = 64.0;
    /**
     * Flybys currently sounding; at most one per flight id, since start() checks playing() first.
     */
    private static final List<EagleFlyby> ACTIVE = new ArrayList<>();

    private final EagleJetEntity jet;
    private final int jetId;
    private final int startAge;
    private int ticks;
    private final Voice[] voices;
    private boolean boomed;
    /**
     * The tick at which the jet, past its climb, was first measured more than 512 blocks from the
     * listener, or {@code -1} while it has not been.
     */
    private int goneAt = -1;

    private EagleFlyby(final EagleJetEntity jet, final int jetId, final int startAge) {
        this.jet = jet;
        this.jetId = jetId;
        // A negative client age is treated as the start of the path, so ages fed to the jet never
        // go below zero.
        this.startAge = Math.max(0, startAge);
        final List<JetFormation.Member> slots = jet.formation().voices();
        voices = new Voice[slots.size()];
        for (int i = 0; i < voices.length; i++) {
            voices[i] = new Voice(slots.get(i), i == 0);
        }
    }

    /** One flyby per flight; the jet's client age places the sound part-way through its path. */
    public static void start(final EagleJetEntity jet) {
        if (!playing(jet.flightId())) {
            ACTIVE.add(new EagleFlyby(jet, jet.flightId(), jet.clientAge()));
        }
    }

    private static boolean playing(final int jetId) {
        for (final EagleFlyby flyby : ACTIVE) {
            if (flyby.jetId == jetId) {
                return true;
            }
        }
        return false;
    }

    public static void tick(final ClientLevel level) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        final Vec3 listener = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // Flybys whose step returns false have already stopped their sounds, so removing them here
        // leaves nothing playing.
        ACTIVE.removeIf(flyby -> !flyby.step(level, listener));
    }

    public static void clear() {
        // Stop every layer before dropping the list, or looping instances would keep playing with
        // nobody to silence them.
        ACTIVE.forEach(EagleFlyby::stop);
        ACTIVE.clear();
    }

    /** @return false once the flyby has ended and its sounds are stopped. */
    private boolean step(final ClientLevel level, final Vec3 listener) {
        if (jet.level() != level || ticks >= MAX_TICKS) {
            stop();
            return false;
        }
        // Age is read before ticks is bumped, so the first step hears the jet at startAge and the
        // fade-in starts from zero.
        final double age = startAge + ticks;
        ticks++;
        if (goneAt < 0 && age > jet.climbAge()
                && jet.flightPosition(age).distanceTo(listener) > 512.0) {
            goneAt = ticks;
        }
        // Once the jet has gone, fade the whole flyby out over FADE_OUT ticks.
        float instanceFade = 1.0F;
        if (goneAt >= 0) {
            // With FADE_OUT 40, ten ticks after goneAt u is 0.75 and the smoothstep gives about
            // 0.84.
            final float u = 1.0F - (ticks - goneAt) / (float) FADE_OUT;
            if (u <= 0.0F) {
                stop();
                return false;
            }
            instanceFade = u * u * (3.0F - 2.0F * u); // smoothstep: ease in and out, no kink
        }
        // Past the climb, a flyby none of whose voices can be heard is over.
        boolean audible = false;
        for (final Voice voice : voices) {
            audible |= voice.step(listener, age, instanceFade);
        }
        // During the climb a flyby is kept even when silent, since the jet may still come within
        // hearing.
        if (!audible && age > jet.climbAge()) {
            stop();
            return false;
        }
        return true;
    }

    private void stop() {
        for (final Voice voice : voices) {
            voice.stop();
        }
    }

    private final class Voice {
        private final JetFormation.Member slot;
        private final boolean lead;
        private final Layer approach;
        private final Layer recede;
        @Nullable
        private Layer pass;
        private int passStartedAt = -1;
        /** Age and distance of the predicted closest approach; re-measured until the jet is
         *  within two ticks of it. */
        private double closestAge = Double.NaN;
        private double closestDistance = Double.MAX_VALUE;

        Voice(final JetFormation.Member member, final boolean isLead) {
            slot = member;
            lead = isLead;
            approach = new Layer(ModSounds.EAGLE_FLYBY_APPROACH.get(), true);
            recede = new Layer(ModSounds.EAGLE_FLYBY_RECEDE.get(), true);
            // Started silent; step() sets the volume from then on. canStartSilent keeps the
            // instances alive at volume 0.
            final SoundManager sounds = Minecraft.getInstance().getSoundManager();
            sounds.play(approach);
            sounds.play(recede);
        }

        /** The age at which the sound now reaching {@code listener} left this voice's jet. */
        double emittedAt(final Vec3 listener, final double age) {
            // Fixed-point iteration on retarded time: each pass re-solves te = age - distance(te)
            // / SOUND_SPEED. Six passes converge as long as the jet moves slower than sound.
            double te = age;
            for (int i = 0; i < 6; i++) {
                te = age - jet.memberPosition(slot, te).distanceTo(listener) / SOUND_SPEED;
            }
            return te;
        }

        /** @return false once this voice is silent and the jet is past its climb. */
        boolean step(final Vec3 listener, final double age, final float instanceFade) {
            final double te = emittedAt(listener, age);
            final Vec3 source = jet.memberPosition(slot, te);
            final double distance = source.distanceTo(listener);
            // Change in distance over one tick around the emission age; negative while closing.
            // Example: closing at 8.575 blocks/tick gives pitch 17.15 / 8.575, clamped to 2.0.
            final double radial = jet.memberPosition(slot, te + 0.5).distanceTo(listener)
                    - jet.memberPosition(slot, te - 0.5).distanceTo(listener);

            final float arrive = Mth.clamp(ticks / (float) FADE, 0.0F, 1.0F);
            // Inverse-square-root fall-off beyond FULL_VOLUME, times a linear cut to zero at
            // AUDIBLE. At 128 blocks: sqrt(32/128) = 0.5, times (1 - 128/480) ≈ 0.733, giving
            // about 0.37.
            final float distanceGain = (float) (Math.sqrt(FULL_VOLUME / Math.max(distance, FULL_VOLUME))
                    * Mth.clamp(1.0 - distance / AUDIBLE, 0.0, 1.0));
            final float gain = distanceGain * arrive * instanceFade;

            // Closing → pitch up, receding → pitch down.
            final float pitch = (float) Mth.clamp(SOUND_SPEED / (SOUND_SPEED + radial), 0.5, 2.0);

            // Approach and recede loops crossfade on the closing speed.
            final float closing = (float) (0.5 + 0.5 * Math.tanh(-radial / 1.25));

            predictClosest(listener, te);
            // The closest approach is heard when its sound arrives, one travel time after it
            // happens.
            final double closingAge = closestAge + closestDistance / SOUND_SPEED;
            // The pass layer starts once, around the arrival of the closest approach's sound.
            if (pass == null && closestDistance < PASS_DISTANCE
                    && age >= closingAge - PASS_DROP && age < closingAge + PASS_DROP) {
                pass = new Layer(ModSounds.EAGLE_FLYBY_PASS.get(), false);
                pass.set(source, gain, 1.0F);
                Minecraft.getInstance().getSoundManager().play(pass);
                passStartedAt = ticks;
            }
            // Only the lead voice can boom, and the shared boomed flag limits it to once per
            // flyby.
            if (lead && !boomed && closestDistance < BOOM_DISTANCE && age >= closingAge) {
                boomed = true;
                final Vec3 at = jet.memberPosition(slot, closestAge);
                jet.level().playLocalSound(at.x, at.y, at.z, ModSounds.EAGLE_SONIC_BOOM.get(),
                        SoundSource.NEUTRAL, 6.0F,
                        0.95F + jet.level().getRandom().nextFloat() * 0.1F, false);
            }

            // Duck the loops while the pass plays, deepest PASS_DROP ticks in.
            float duck = 1.0F;
            if (pass != null) {
                final int into = ticks - passStartedAt;
                // The duck is 0.35 at PASS_DROP ticks in and rises linearly back to full within 24
                // ticks either side. Example: 27 ticks in gives 0.35 + 0.65 × 0.5 = 0.675.
                duck = into < PASS_LENGTH
                        ? 0.35F + 0.65F * Mth.clamp(Math.abs(into - PASS_DROP) / 24.0F, 0.0F, 1.0F)
                        : 1.0F;
                pass.set(source, gain, 1.0F);
            }
            approach.set(source, gain * closing * duck, pitch);
            recede.set(source, gain * (1.0F - closing) * duck, pitch);
            final boolean climbing = age <= jet.climbAge();
            return gain > 0.0F || climbing;
        }

        /**
         * Searches up to {@link #LOOK_AHEAD} ticks ahead of {@code te} for this member's nearest
         * approach to the listener. Once the jet is within two ticks of it, the result is held.
         */
        void predictClosest(final Vec3 listener, final double te) {
            // Hold the prediction once the emission age is within two ticks of it, so the pass and
            // boom trigger ages stop moving near the approach.
            if (!Double.isNaN(closestAge) && te >= closestAge - 2.0) {
                return;
            }
            double best = Double.MAX_VALUE;
            double bestAge = te;
            for (int i = 0; i <= LOOK_AHEAD; i++) {
                final double d = jet.memberPosition(slot, te + i).distanceTo(listener);
                if (d < best) {
                    best = d;
                    bestAge = te + i;
                } else if (d > best + 32.0) {
                    break;
                }
            }
            closestAge = bestAge;
            closestDistance = best;
        }

        void stop() {
            approach.finish();
            recede.finish();
            if (pass != null) {
                pass.finish();
            }
        }
    }

    /** A sound layer whose position, volume and pitch are driven from outside each tick. */
    private static final class Layer extends AbstractTickableSoundInstance {
        Layer(final SoundEvent sound, final boolean free) {
            super(sound, SoundSource.NEUTRAL, RandomSource.create());
            // Loops play freely until stopped; the one-shot pass layer ends on its own.
            this.looping = free;
            this.delay = 0;
            // No attenuation: loudness is computed here from the retarded distance and set as
            // volume.
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.volume = 0.0F;
            this.pitch = 1.0F;
        }

        void set(final Vec3 pos, final float vol, final float pit) {
            this.x = pos.x;
            this.y = pos.y;
            this.z = pos.z;
            // Volume is clamped to 0..1 because gains multiplied together here can drift outside
            // that range.
            this.volume = Mth.clamp(vol, 0.0F, 1.0F);
            this.pitch = pit;
        }

        void finish() {
            stop();
        }

        @Override
        public void tick() {
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }
    }
}
