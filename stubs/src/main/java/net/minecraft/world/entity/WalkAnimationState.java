// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
	private float speedOld;
	private float speed;
	private float position;

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void update(float target, float factor) {
		speedOld = speed;
		speed += (target - speed) * factor;
		position += speed;
	}

	public float speed(float partialTicks) {
		return Mth.lerp(partialTicks, speedOld, speed);
	}

	public float position(float partialTicks) {
		return position - speed * (1.0F - partialTicks);
	}

}
