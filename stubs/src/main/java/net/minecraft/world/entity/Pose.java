// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity;

public enum Pose {
	STANDING,
	FALL_FLYING,
	SLEEPING,
	SWIMMING,
	SPIN_ATTACK,
	CROUCHING,
	LONG_JUMPING,
	DYING,
	CROAKING,
	USING_TONGUE,
	SITTING,
	ROARING,
	SNIFFING,
	EMERGING,
	DIGGING,
	SLIDING,
	SHOOTING,
	INHALING
}
