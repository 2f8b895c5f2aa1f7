// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.particle;

/** How the particles of a sheet are drawn; the engine groups particles by it. */
public interface ParticleRenderType {
	ParticleRenderType TERRAIN_SHEET = new Sheet("TERRAIN_SHEET", false);
	ParticleRenderType PARTICLE_SHEET_OPAQUE = new Sheet("PARTICLE_SHEET_OPAQUE", false);
	ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new Sheet("PARTICLE_SHEET_TRANSLUCENT", true);
	ParticleRenderType PARTICLE_SHEET_LIT = new Sheet("PARTICLE_SHEET_LIT", false);
	ParticleRenderType CUSTOM = new Sheet("CUSTOM", false);
	ParticleRenderType NO_RENDER = new Sheet("NO_RENDER", false);

	/** NeoForge: translucent sheets are drawn after the opaque ones. */
	default boolean isTranslucent() {
		return false;
	}

	record Sheet(String name, boolean translucent) implements ParticleRenderType {
		@Override
		public boolean isTranslucent() {
			return translucent;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
