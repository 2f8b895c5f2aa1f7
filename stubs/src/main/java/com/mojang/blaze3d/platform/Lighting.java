// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Vector3f;

/** The two diffuse light directions the entity shaders use, set into RenderSystem. */
public final class Lighting {
	private static final Vector3f DIFFUSE_LIGHT_0 = new Vector3f(0.2F, 1.0F, -0.7F).normalize();
	private static final Vector3f DIFFUSE_LIGHT_1 = new Vector3f(-0.2F, 1.0F, 0.7F).normalize();
	private static final Vector3f NETHER_DIFFUSE_LIGHT_0 = new Vector3f(0.2F, 1.0F, -0.7F).normalize();
	private static final Vector3f NETHER_DIFFUSE_LIGHT_1 = new Vector3f(-0.2F, -1.0F, 0.7F).normalize();

	private Lighting() {}

	public static void setupLevel() {
		RenderSystem.setShaderLights(DIFFUSE_LIGHT_0, DIFFUSE_LIGHT_1);
	}

	public static void setupNetherLevel() {
		RenderSystem.setShaderLights(NETHER_DIFFUSE_LIGHT_0, NETHER_DIFFUSE_LIGHT_1);
	}
}
