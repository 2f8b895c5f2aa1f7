// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

/** Posted while the frame's view is set up. */
public abstract class ViewportEvent extends Event {
	private final Camera camera;
	private final double partialTick;

	protected ViewportEvent(Camera camera, double partialTick) {
		this.camera = camera;
		this.partialTick = partialTick;
	}

	public Camera getCamera() {
		return camera;
	}

	/** The camera's yaw, pitch and roll; listeners may change them before the frame uses them. */
	public static class ComputeCameraAngles extends ViewportEvent {
		/**
		 * Unlike NeoForge, this stub has no setYaw, setPitch or setRoll.
		 */
		private float yaw;
		private float pitch;
		private float roll;

		public ComputeCameraAngles(Camera camera, double partialTick, float yaw, float pitch, float roll) {
			super(camera, partialTick);
			this.yaw = yaw;
			this.pitch = pitch;
			this.roll = roll;
		}

		public float getYaw() {
			return yaw;
		}

		public float getPitch() {
			return pitch;
		}

		public float getRoll() {
			return roll;
		}
	}
}
