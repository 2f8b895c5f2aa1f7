// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client;

/** The frame's position between two ticks, as the timer gives it. */
public interface DeltaTracker {
	float getGameTimeDeltaPartialTick(boolean runsNormally);

	/** The game timer: ticks advance it, a frame sets how far into the next tick it is drawn. */
	final class Timer implements DeltaTracker {
		private float partialTick;
		private float deltaTicks;
		private boolean paused;
		private float pausedPartialTick;

		/** Sets the partial tick of the next frame; deltaTicks is the time since the last frame. */
		public void advance(float partialTick, float deltaTicks) {
			this.partialTick = partialTick;
			this.deltaTicks = deltaTicks;
		}

		/** While the game is paused the partial tick stays where it was. */
		public void setPaused(boolean paused) {
			if (paused && !this.paused) pausedPartialTick = partialTick;
			this.paused = paused;
		}

		@Override
		public float getGameTimeDeltaPartialTick(boolean runsNormally) {
			return paused ? pausedPartialTick : partialTick;
		}
	}
}
