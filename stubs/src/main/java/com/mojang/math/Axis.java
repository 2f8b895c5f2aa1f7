// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis giving quaternions. */
@FunctionalInterface
public interface Axis {
	Axis XP = rad -> new Quaternionf().rotationX(rad);
	Axis YP = rad -> new Quaternionf().rotationY(rad);
	Axis ZP = rad -> new Quaternionf().rotationZ(rad);

	Quaternionf rotation(float radians);

	default Quaternionf rotationDegrees(float degrees) {
		return rotation((float) Math.toRadians(degrees));
	}
}
