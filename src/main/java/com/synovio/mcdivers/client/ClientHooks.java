package com.synovio.mcdivers.client;

import com.synovio.mcdivers.client.particle.GunEffects;
import com.synovio.mcdivers.entity.EagleJetEntity;
import com.synovio.mcdivers.entity.PelicanEntity;
import com.synovio.mcdivers.entity.SentryEntity;
import com.synovio.mcdivers.registry.ModSounds;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-only logic invoked from common code.
 */
public final class ClientHooks {

    private ClientHooks() {}

    /** Each sentry's spin and fire sound loops. */
    private static final Map<SentryEntity, SentrySounds> SENTRY_SOUNDS = new WeakHashMap<>();

    private static final class SentrySounds {
        @Nullable SentryLoop spin;
        @Nullable SentryLoop fire;
    }

    /** Makes sure each deployed sentry has its spin and fire sound loops (every tick). */
    public static void tickSentrySounds(SentryEntity sentry) {
        SentrySounds sounds = SENTRY_SOUNDS.computeIfAbsent(sentry, s -> new SentrySounds());
        SoundManager manager = Minecraft.getInstance().getSoundManager();
        // A new loop starts only when none exists or the old one stopped itself, so repeated ticks
        // do not stack sounds.
        if (sentry.spin > 0.0F && (sounds.spin == null || sounds.spin.isStopped())) {
            sounds.spin = new SentryLoop(sentry, ModSounds.GATLING_SPIN.get(), false);
            manager.play(sounds.spin);
        }
        if (sentry.isFiring() && (sounds.fire == null || sounds.fire.isStopped())) {
            sounds.fire = new SentryLoop(sentry, ModSounds.GATLING_FIRE.get(), true);
            manager.play(sounds.fire);
        }
    }

    public static void sentryRemoved(SentryEntity sentry) {
        SENTRY_SOUNDS.remove(sentry);
        GunEffects.sentryRemoved(sentry);
    }

    /** Drops all held state. */
    public static void clear() {
        SENTRY_SOUNDS.clear();
        PelicanEffects.clear();
    }

    /** The loop sound of one sentry. Stops itself once its state ends. */
    private static final class SentryLoop extends AbstractTickableSoundInstance {
        private final SentryEntity sentry;
        private final boolean fireLoop;

        SentryLoop(SentryEntity sentry, SoundEvent event, boolean fireLoop) {
            // The sound starts at the sentry's current position, and tick() never moves it.
            super(event, SoundSource.HOSTILE, sentry.getRandom());
            this.sentry = sentry;
            this.fireLoop = fireLoop;
            this.looping = true;
            this.delay = 0;
            this.x = sentry.getX();
            this.y = sentry.getY() + 1.0;
            this.z = sentry.getZ();
            // The spin loop starts almost silent and takes its volume from spin in tick().
            // canStartSilent lets that quiet start still play.
            this.volume = fireLoop ? 2.5F : 0.01F;
        }

        @Override
        public void tick() {
            boolean keep = this.fireLoop ? this.sentry.isFiring() : this.sentry.spin > 0.0F;
            // The loop stops itself once the state behind it ends, and tickSentrySounds then makes
            // a fresh one when that state returns.
            if (this.sentry.isRemoved() || !keep) {
                this.stop();
                return;
            }
            if (!this.fireLoop) {
                // while spinning it follows the spin-up (higher → faster and louder)
                this.volume = 0.2F + this.sentry.spin * 1.0F;
                this.pitch = 0.5F + this.sentry.spin * 0.7F;
            }
        }

        @Override
        public boolean canStartSilent() {
            return true; // starts playing even at near-zero volume
        }
    }

    public static void eagleTracked(EagleJetEntity jet) {
        EagleSky.tracked(jet);
    }

    public static void playEagleFlyby(EagleJetEntity jet) {
        EagleFlyby.start(jet);
    }

    public static void eagleStepped(EagleJetEntity jet) {
        EagleFormation.tick(jet);
    }

    public static void pelicanStepped(PelicanEntity pelican, int age, PelicanEntity.Pose pose) {
        PelicanEffects.stepped(pelican, age, pose);
    }

    /** An orbital shell was fired. Lights up the muzzle of the ship that fired it (visual only). */
    public static void orbitalShellFired(Vec3 toShip, boolean heavy) {
        DestroyerFlashes.fired(toShip, heavy);
    }

    /** Using the Helldiver manual opens it on its cover. */
    public static void openManual() {
        ManualScreen.open();
    }

    /** A holder swung the One True Flag: play its thrust. */
    public static void flagThrust(LivingEntity holder) {
        HeldFlagPose.thrust(holder);
    }
}
