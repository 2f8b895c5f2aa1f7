// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core.particles;

/** What a particle is spawned from: its type and settings. */
public interface ParticleOptions {
	ParticleType<?> getType();
}
