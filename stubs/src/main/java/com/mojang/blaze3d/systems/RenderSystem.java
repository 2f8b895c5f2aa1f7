// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

/** The render state the game would hand to OpenGL, held here with no GPU behind it. */
public final class RenderSystem {
	private static float fogStart = Float.MAX_VALUE;
	private static float fogEnd = 0.0F;
	private static Matrix4f projectionMatrix = new Matrix4f();
	private static Matrix4f savedProjectionMatrix = new Matrix4f();
	private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
	private static VertexSorting savedVertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
	private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
	private static final Matrix4f modelViewMatrix = new Matrix4f();
	private static final Vector3f[] shaderLightDirections = {new Vector3f(), new Vector3f()};
	private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
	private static boolean depthMask = true;
	private static boolean cull = true;
	private static int depthClears;

	private RenderSystem() {}

	public static float getShaderFogStart() {
		return fogStart;
	}

	public static void setShaderFogStart(float start) {
		fogStart = start;
	}

	public static float getShaderFogEnd() {
		return fogEnd;
	}

	public static void setShaderFogEnd(float end) {
		fogEnd = end;
	}

	public static Matrix4f getProjectionMatrix() {
		return projectionMatrix;
	}

	public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
		projectionMatrix = new Matrix4f(matrix);
		vertexSorting = sorting;
	}

	public static void backupProjectionMatrix() {
		savedProjectionMatrix = projectionMatrix;
		savedVertexSorting = vertexSorting;
	}

	public static void restoreProjectionMatrix() {
		projectionMatrix = savedProjectionMatrix;
		vertexSorting = savedVertexSorting;
	}

	public static VertexSorting getVertexSorting() {
		return vertexSorting;
	}

	public static Matrix4fStack getModelViewStack() {
		return modelViewStack;
	}

	/** Copies the model-view stack's top into the matrix the shaders read. */
	public static void applyModelViewMatrix() {
		modelViewMatrix.set(modelViewStack);
	}

	public static void setShaderLights(Vector3f first, Vector3f second) {
		shaderLightDirections[0].set(first);
		shaderLightDirections[1].set(second);
	}

	public static void depthMask(boolean mask) {
		// Only recorded here; the host also sets the GL depth mask.
		depthMask = mask;
	}

	/** Clears the given buffers; the stand-in counts depth clears (GL_DEPTH_BUFFER_BIT = 0x100). */
	public static void clear(int mask, boolean checkError) {
		if ((mask & 0x100) != 0) depthClears++;
	}
}
