// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A rotation axis giving quaternions. */
@FunctionalInterface
public interface Axis {
	Axis XN = rad -> new Quaternionf().rotationX(-rad);
	Axis XP = rad -> new Quaternionf().rotationX(rad);
	Axis YN = rad -> new Quaternionf().rotationY(-rad);
	Axis YP = rad -> new Quaternionf().rotationY(rad);
	Axis ZN = rad -> new Quaternionf().rotationZ(-rad);
	Axis ZP = rad -> new Quaternionf().rotationZ(rad);

	static Axis of(Vector3f axis) {
		return rad -> new Quaternionf().rotationAxis(rad, axis);
	}

	Quaternionf rotation(float radians);

	default Quaternionf rotationDegrees(float degrees) {
		return rotation((float) Math.toRadians(degrees));
	}
}
