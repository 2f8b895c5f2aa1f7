// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;
import java.util.Comparator;

import org.joml.Vector3f;

/** Orders primitives for sorted (translucent) draws: farthest first by a distance function. */
public interface VertexSorting {
	VertexSorting DISTANCE_TO_ORIGIN = byDistance(0.0F, 0.0F, 0.0F);

	static VertexSorting byDistance(float x, float y, float z) {
		return byDistance(new Vector3f(x, y, z));
	}

	static VertexSorting byDistance(Vector3f origin) {
		return byDistance(origin::distanceSquared);
	}

	static VertexSorting byDistance(DistanceFunction function) {
		return centroids -> {
			float[] distances = new float[centroids.length];
			Integer[] order = new Integer[centroids.length];
			for (int i = 0; i < centroids.length; i++) {
				distances[i] = function.apply(centroids[i]);
				order[i] = i;
			}
			Arrays.sort(order, Comparator.comparingDouble((Integer i) -> distances[i]).reversed());
			return Arrays.stream(order).mapToInt(Integer::intValue).toArray();
		};
	}

	/** The indices of the primitives, in drawing order. */
	int[] sort(Vector3f[] centroids);

	interface DistanceFunction {
		float apply(Vector3f vector);
	}
}
