// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The stand-in's one particle for the vanilla particle types (the game has a class per type):
 * it keeps its options, moves as it was pushed and draws a camera-facing quad.
 */
public class HostParticle extends Particle {
	private final ParticleOptions options;
	protected float quadSize;

	public HostParticle(ClientLevel level, ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
		super(level, x, y, z);
		this.options = options;
		this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
		setParticleSpeed(xd, yd, zd);
	}

	@Override
	public Particle scale(float scale) {
		quadSize *= scale;
		return super.scale(scale);
	}

	@Override
	public ParticleRenderType getRenderType() {
		return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
	}

	@Override
	public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
		Vec3 cam = camera.getPosition();
		float px = (float) (Mth.lerp(partialTicks, xo, x) - cam.x);
		float py = (float) (Mth.lerp(partialTicks, yo, y) - cam.y);
		float pz = (float) (Mth.lerp(partialTicks, zo, z) - cam.z);
		Quaternionf rotation = camera.rotation();
		int light = getLightColor(partialTicks);
		float[][] corners = {{1, -1, 1, 1}, {1, 1, 1, 0}, {-1, 1, 0, 0}, {-1, -1, 0, 1}};
		for (float[] c : corners) {
			Vector3f v = new Vector3f(c[0], c[1], 0.0F).rotate(rotation).mul(quadSize).add(px, py, pz);
			buffer.addVertex(v.x(), v.y(), v.z()).setUv(c[2], c[3]).setColor(rCol, gCol, bCol, alpha).setLight(light);
		}
	}
}
