package com.synovio.mcdivers.client;

import com.synovio.mcdivers.network.StratagemExplosionPacket;
import com.synovio.mcdivers.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side handling of {@link StratagemExplosionPacket}: the local player's knockback,
 * and the particles and sound of the blast.
 */
public final class ExplosionEffects {
    /** Within this many blocks the vanilla explosion sound plays at once. */
    private static final double NEAR_DISTANCE = 64.0;
    /** Blocks per tick the far rumble travels (343 m/s). */
    private static final double SOUND_SPEED = 17.15;
    /** Volume of the far rumble, which sets how far it carries. */
    private static final float FAR_VOLUME = 10.0F;

    private ExplosionEffects() {
    }

    public static void handle(StratagemExplosionPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        double x = packet.x();
        double y = packet.y();
        double z = packet.z();
        float power = packet.power();

        // Knockback is applied by the client to its own player as a one-shot velocity nudge.
        if (minecraft.player != null
                && (packet.knockbackX() != 0.0F || packet.knockbackY() != 0.0F || packet.knockbackZ() != 0.0F)) {
            minecraft.player.setDeltaMovement(minecraft.player.getDeltaMovement()
                    .add(packet.knockbackX(), packet.knockbackY(), packet.knockbackZ()));
        }

        // Knockback runs even when effects are off.
        if (!packet.effects()) {
            return;
        }

        // Strong block-breaking blasts get the large explosion emitter, the rest a single puff.
        if (power >= 2.0F && packet.breaksBlocks()) {
            level.addParticle(ParticleTypes.EXPLOSION_EMITTER, x, y, z, 1.0, 0.0, 0.0);
        } else {
            level.addParticle(ParticleTypes.EXPLOSION, x, y, z, 1.0, 0.0, 0.0);
        }

        // Sound travels at a fixed speed, so the far rumble arrives delayed while the
        // near hit plays at once.
        RandomSource random = level.getRandom();
        Vec3 listener = minecraft.gameRenderer.getMainCamera().getPosition();
        double distance = listener.distanceTo(new Vec3(x, y, z));
        if (distance < NEAR_DISTANCE) {
            SoundEvent explode = SoundEvents.GENERIC_EXPLODE.value();
            level.playLocalSound(x, y, z, explode, SoundSource.BLOCKS, 4.0F,
                    (1.0F + (random.nextFloat() - random.nextFloat()) * 0.2F) * 0.7F, false);
        } else {
            // Bigger blasts sound lower: power 5 gives 1.025 and power 20 is clamped to 0.6, then
            // ±5% jitter.
            float pitch = Mth.clamp(1.25F - power * 0.045F, 0.6F, 1.2F)
                    * (0.95F + random.nextFloat() * 0.1F);
            SimpleSoundInstance rumble =
                    new SimpleSoundInstance(ModSounds.EXPLOSION_FAR.get(), SoundSource.BLOCKS,
                            FAR_VOLUME, pitch, random, x, y, z);
            // Example: 171.5 blocks away delays the rumble 10 ticks; the cast drops the fraction.
            minecraft.getSoundManager().playDelayed(rumble, (int) (distance / SOUND_SPEED));
        }
    }
}
