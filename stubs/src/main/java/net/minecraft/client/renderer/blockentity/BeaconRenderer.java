// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** The beacon beam: a turning opaque core and a translucent outer glow, four sides each, scrolling its texture. */
public class BeaconRenderer {
	public static final ResourceLocation BEAM_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/beacon_beam.png");

	public static void renderBeaconBeam(PoseStack pose, MultiBufferSource buffers, ResourceLocation beamLocation,
			float partialTick, float textureScale, long gameTime, int yOffset, int height, int color, float beamRadius,
			float glowRadius) {
		int top = yOffset + height;
		pose.pushPose();
		pose.translate(0.5, 0.0, 0.5);
		float time = (float) Math.floorMod(gameTime, 40) + partialTick;
		float scroll = height < 0 ? time : -time;
		float phase = Mth.frac(scroll * 0.2F - (float) Mth.floor(scroll * 0.1F));
		pose.pushPose();
		pose.mulPose(Axis.YP.rotationDegrees(time * 2.25F - 45.0F));
		float minV = -1.0F + phase;
		float maxV = height * textureScale * (0.5F / beamRadius) + minV;
		renderPart(pose, buffers.getBuffer(RenderType.beaconBeam(beamLocation, false)), color, yOffset, top,
				0.0F, beamRadius, beamRadius, 0.0F, -beamRadius, 0.0F, 0.0F, -beamRadius, 0.0F, 1.0F, maxV, minV);
		pose.popPose();
		maxV = height * textureScale + minV;
		renderPart(pose, buffers.getBuffer(RenderType.beaconBeam(beamLocation, true)), 32 << 24 | color & 0xFFFFFF, yOffset,
				top, -glowRadius, -glowRadius, glowRadius, -glowRadius, -glowRadius, glowRadius, glowRadius, glowRadius,
				0.0F, 1.0F, maxV, minV);
		pose.popPose();
	}

	private static void renderPart(PoseStack pose, VertexConsumer buffer, int color, int minY, int maxY, float x1, float z1,
			float x2, float z2, float x3, float z3, float x4, float z4, float minU, float maxU, float minV, float maxV) {
		PoseStack.Pose last = pose.last();
		renderQuad(last, buffer, color, minY, maxY, x1, z1, x2, z2, minU, maxU, minV, maxV);
		renderQuad(last, buffer, color, minY, maxY, x4, z4, x3, z3, minU, maxU, minV, maxV);
		renderQuad(last, buffer, color, minY, maxY, x2, z2, x4, z4, minU, maxU, minV, maxV);
		renderQuad(last, buffer, color, minY, maxY, x3, z3, x1, z1, minU, maxU, minV, maxV);
	}

	private static void renderQuad(PoseStack.Pose pose, VertexConsumer buffer, int color, int minY, int maxY, float minX,
			float minZ, float maxX, float maxZ, float minU, float maxU, float minV, float maxV) {
		addVertex(pose, buffer, color, maxY, minX, minZ, maxU, minV);
		addVertex(pose, buffer, color, minY, minX, minZ, maxU, maxV);
		addVertex(pose, buffer, color, minY, maxX, maxZ, minU, maxV);
		addVertex(pose, buffer, color, maxY, maxX, maxZ, minU, minV);
	}

	private static void addVertex(PoseStack.Pose pose, VertexConsumer buffer, int color, int y, float x, float z, float u, float v) {
		buffer.addVertex(pose, x, (float) y, z).setColor(color).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(LightTexture.FULL_BRIGHT).setNormal(pose, 0.0F, 1.0F, 0.0F);
	}
}
