// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Draws a living entity: posts RenderLivingEvent.Pre (a cancel skips the entity), turns and flips the pose into
 * model space, poses the model from the walk cycle, head and attack, draws it and then its layers, then posts Post.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
		implements RenderLayerParent<T, M> {
	protected M model;
	protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

	public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
		super(context);
		this.model = model;
		this.shadowRadius = shadowRadius;
	}

	public final boolean addLayer(RenderLayer<T, M> layer) {
		return layers.add(layer);
	}

	@Override
	public M getModel() {
		return model;
	}

	@Override
	public void render(T entity, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffers,
			int packedLight) {
		if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTicks, pose, buffers, packedLight))
				.isCanceled()) {
			return;
		}
		pose.pushPose();
		model.attackTime = entity.getAttackAnim(partialTicks);
		model.riding = entity.isPassenger();
		model.young = entity.isBaby();
		float bodyYaw = Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);
		float headYaw = Mth.rotLerp(partialTicks, entity.yHeadRotO, entity.yHeadRot);
		float netHeadYaw = Mth.wrapDegrees(headYaw - bodyYaw);
		float headPitch = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
		float scale = entity.getScale();
		pose.scale(scale, scale, scale);
		float ageInTicks = entity.tickCount + partialTicks;
		setupRotations(entity, pose, ageInTicks, bodyYaw, partialTicks, scale);
		pose.scale(-1.0F, -1.0F, 1.0F);
		scale(entity, pose, partialTicks);
		pose.translate(0.0F, -1.501F, 0.0F);
		float limbSwingAmount = 0.0F;
		float limbSwing = 0.0F;
		if (!entity.isPassenger() && entity.isAlive()) {
			limbSwingAmount = Math.min(entity.walkAnimation.speed(partialTicks), 1.0F);
			limbSwing = entity.walkAnimation.position(partialTicks);
			if (entity.isBaby()) {
				limbSwing *= 3.0F;
			}
		}
		model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTicks);
		model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		RenderType renderType = getRenderType(entity, !entity.isInvisible());
		if (renderType != null) {
			VertexConsumer buffer = buffers.getBuffer(renderType);
			model.renderToBuffer(pose, buffer, packedLight, getOverlayCoords(entity, getWhiteOverlayProgress(entity, partialTicks)), -1);
		}
		if (!entity.isSpectator()) {
			for (RenderLayer<T, M> layer : layers) {
				layer.render(pose, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks,
						netHeadYaw, headPitch);
			}
		}
		pose.popPose();
		super.render(entity, entityYaw, partialTicks, pose, buffers, packedLight);
		NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTicks, pose, buffers, packedLight));
	}

	@Nullable
	protected RenderType getRenderType(T entity, boolean bodyVisible) {
		// Minecraft also gives a translucent type for an entity that is invisible but still shown
		// to the player, and an outline type for a glowing one; this stub draws no body for any
		// invisible entity.
		return bodyVisible ? model.renderType(getTextureLocation(entity)) : null;
	}

	/** The red hurt tint while hurt or dying, and the white flash. */
	public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
		return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));
	}

	protected float getWhiteOverlayProgress(T entity, float partialTicks) {
		return 0.0F;
	}

	/** Faces the body yaw; a dying entity tips over onto its side. */
	protected void setupRotations(T entity, PoseStack pose, float ageInTicks, float bodyYaw, float partialTicks, float scale) {
		// Minecraft also turns sleeping, spin-attacking and upside-down-named entities here, and
		// tips a dying one by getFlipDegrees instead of a fixed 90 degrees.
		pose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
		if (entity.deathTime > 0) {
			float fall = Math.min(Mth.sqrt((entity.deathTime + partialTicks - 1.0F) / 20.0F * 1.6F), 1.0F);
			pose.mulPose(Axis.ZP.rotationDegrees(fall * 90.0F));
		}
	}

	protected void scale(T entity, PoseStack pose, float partialTicks) {
	}
}
