// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/** The biped: head, hat, body, arms and legs, animated from walking, arm poses and the attack swing. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel {
	public final ModelPart head;
	public final ModelPart hat;
	public final ModelPart body;
	public final ModelPart rightArm;
	public final ModelPart leftArm;
	public final ModelPart rightLeg;
	public final ModelPart leftLeg;
	public ArmPose leftArmPose = ArmPose.EMPTY;
	public ArmPose rightArmPose = ArmPose.EMPTY;
	public boolean crouching;

	public HumanoidModel(ModelPart root) {
		this(root, RenderType::entityCutoutNoCull);
	}

	public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
		super(renderType);
		this.head = root.getChild("head");
		this.hat = root.getChild("hat");
		this.body = root.getChild("body");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
		this.rightLeg = root.getChild("right_leg");
		this.leftLeg = root.getChild("left_leg");
	}

	public static MeshDefinition createMesh(CubeDeformation deformation, float yOffset) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
				.addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation), PartPose.offset(0.0F, yOffset, 0.0F));
		root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0)
				.addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation.extend(0.5F)), PartPose.offset(0.0F, yOffset, 0.0F));
		root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
				.addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, deformation), PartPose.offset(0.0F, yOffset, 0.0F));
		root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
				.addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(-5.0F, 2.0F + yOffset, 0.0F));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror()
				.addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(5.0F, 2.0F + yOffset, 0.0F));
		root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
				.addBox(-1.9F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(-1.9F, 12.0F + yOffset, 0.0F));
		root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror()
				.addBox(-2.1F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(1.9F, 12.0F + yOffset, 0.0F));
		return mesh;
	}

	protected Iterable<ModelPart> headParts() {
		return List.of(head);
	}

	protected Iterable<ModelPart> bodyParts() {
		return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat);
	}

	@Override
	public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
		// Every part is drawn at full size whatever young says, unlike Minecraft's
		// AgeableListModel, which scales and shifts the head and body of a young model; note that
		// young starts true.
		headParts().forEach(part -> part.render(pose, buffer, packedLight, packedOverlay, color));
		bodyParts().forEach(part -> part.render(pose, buffer, packedLight, packedOverlay, color));
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch) {
		// Minecraft also sets a fixed head tilt and slows the limb swing while the entity flies
		// with elytra, and poses the body while swimming; this stub does neither.
		head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
		head.xRot = headPitch * Mth.DEG_TO_RAD;
		body.yRot = 0.0F;
		rightArm.z = 0.0F;
		rightArm.x = -5.0F;
		leftArm.z = 0.0F;
		leftArm.x = 5.0F;
		rightArm.xRot = Mth.cos(limbSwing * 0.6662F + Mth.PI) * 2.0F * limbSwingAmount * 0.5F;
		leftArm.xRot = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
		rightArm.zRot = 0.0F;
		leftArm.zRot = 0.0F;
		rightLeg.xRot = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
		leftLeg.xRot = Mth.cos(limbSwing * 0.6662F + Mth.PI) * 1.4F * limbSwingAmount;
		rightLeg.yRot = 0.005F;
		leftLeg.yRot = -0.005F;
		rightLeg.zRot = 0.005F;
		leftLeg.zRot = -0.005F;
		if (riding) {
			rightArm.xRot += -Mth.PI / 5.0F;
			leftArm.xRot += -Mth.PI / 5.0F;
			rightLeg.xRot = -1.4137167F;
			rightLeg.yRot = Mth.PI / 10.0F;
			rightLeg.zRot = 0.07853982F;
			leftLeg.xRot = -1.4137167F;
			leftLeg.yRot = -Mth.PI / 10.0F;
			leftLeg.zRot = -0.07853982F;
		}
		rightArm.yRot = 0.0F;
		leftArm.yRot = 0.0F;
		boolean rightHanded = entity.getMainArm() == HumanoidArm.RIGHT;
		if (entity.isUsingItem()) {
			boolean mainHand = entity.getUsedItemHand() == InteractionHand.MAIN_HAND;
			if (mainHand == rightHanded) {
				poseRightArm(entity);
			} else {
				poseLeftArm(entity);
			}
		} else {
			boolean offTwoHanded = rightHanded ? leftArmPose.isTwoHanded() : rightArmPose.isTwoHanded();
			if (rightHanded != offTwoHanded) {
				poseLeftArm(entity);
				poseRightArm(entity);
			} else {
				poseRightArm(entity);
				poseLeftArm(entity);
			}
		}
		setupAttackAnimation(entity, ageInTicks);
		if (crouching) {
			body.xRot = 0.5F;
			rightArm.xRot += 0.4F;
			leftArm.xRot += 0.4F;
			rightLeg.z = 4.0F;
			leftLeg.z = 4.0F;
			rightLeg.y = 12.2F;
			leftLeg.y = 12.2F;
			head.y = 4.2F;
			body.y = 3.2F;
			leftArm.y = 5.2F;
			rightArm.y = 5.2F;
		} else {
			body.xRot = 0.0F;
			rightLeg.z = 0.0F;
			leftLeg.z = 0.0F;
			rightLeg.y = 12.0F;
			leftLeg.y = 12.0F;
			head.y = 0.0F;
			body.y = 0.0F;
			leftArm.y = 2.0F;
			rightArm.y = 2.0F;
		}
		// Minecraft skips the idle bob for an arm whose pose is SPYGLASS; here both arms always
		// bob.
		bobModelPart(rightArm, ageInTicks, 1.0F);
		bobModelPart(leftArm, ageInTicks, -1.0F);
		hat.copyFrom(head);
	}

	private static void bobModelPart(ModelPart part, float ageInTicks, float multiplier) {
		part.zRot += multiplier * (Mth.cos(ageInTicks * 0.09F) * 0.05F + 0.05F);
		part.xRot += multiplier * Mth.sin(ageInTicks * 0.067F) * 0.05F;
	}

	/** Chained ifs, not a switch: a mod's added pose is not in the enum's switch table. */
	private void poseRightArm(T entity) {
		ArmPose pose = rightArmPose;
		if (pose == ArmPose.EMPTY) {
			rightArm.yRot = 0.0F;
		} else if (pose == ArmPose.BLOCK) {
			rightArm.xRot = rightArm.xRot * 0.5F - 0.9424779F;
			rightArm.yRot = -Mth.PI / 6.0F;
		} else if (pose == ArmPose.ITEM) {
			rightArm.xRot = rightArm.xRot * 0.5F - Mth.PI / 10.0F;
			rightArm.yRot = 0.0F;
		} else if (pose == ArmPose.THROW_SPEAR) {
			rightArm.xRot = rightArm.xRot * 0.5F - Mth.PI;
			rightArm.yRot = 0.0F;
		} else if (pose == ArmPose.BOW_AND_ARROW) {
			rightArm.yRot = -0.1F + head.yRot;
			leftArm.yRot = 0.1F + head.yRot + 0.4F;
			rightArm.xRot = -Mth.HALF_PI + head.xRot;
			leftArm.xRot = -Mth.HALF_PI + head.xRot;
		} else if (pose == ArmPose.CROSSBOW_CHARGE || pose == ArmPose.CROSSBOW_HOLD) {
			animateCrossbowHold(rightArm, leftArm, head, true);
		} else {
			// SPYGLASS, TOOT_HORN and BRUSH land here too; they carry no transformer, so the arm
			// keeps its walking swing, whereas Minecraft gives each its own pose; the same holds
			// for the left arm.
			pose.applyTransform(this, entity, HumanoidArm.RIGHT);
		}
	}

	private void poseLeftArm(T entity) {
		ArmPose pose = leftArmPose;
		if (pose == ArmPose.EMPTY) {
			leftArm.yRot = 0.0F;
		} else if (pose == ArmPose.BLOCK) {
			leftArm.xRot = leftArm.xRot * 0.5F - 0.9424779F;
			leftArm.yRot = Mth.PI / 6.0F;
		} else if (pose == ArmPose.ITEM) {
			leftArm.xRot = leftArm.xRot * 0.5F - Mth.PI / 10.0F;
			leftArm.yRot = 0.0F;
		} else if (pose == ArmPose.THROW_SPEAR) {
			leftArm.xRot = leftArm.xRot * 0.5F - Mth.PI;
			leftArm.yRot = 0.0F;
		} else if (pose == ArmPose.BOW_AND_ARROW) {
			rightArm.yRot = -0.1F + head.yRot - 0.4F;
			leftArm.yRot = 0.1F + head.yRot;
			rightArm.xRot = -Mth.HALF_PI + head.xRot;
			leftArm.xRot = -Mth.HALF_PI + head.xRot;
		} else if (pose == ArmPose.CROSSBOW_CHARGE || pose == ArmPose.CROSSBOW_HOLD) {
			animateCrossbowHold(rightArm, leftArm, head, false);
		} else {
			pose.applyTransform(this, entity, HumanoidArm.LEFT);
		}
	}

	private static void animateCrossbowHold(ModelPart rightArm, ModelPart leftArm, ModelPart head, boolean rightHanded) {
		ModelPart main = rightHanded ? rightArm : leftArm;
		ModelPart off = rightHanded ? leftArm : rightArm;
		main.yRot = (rightHanded ? -0.3F : 0.3F) + head.yRot;
		off.yRot = (rightHanded ? 0.6F : -0.6F) + head.yRot;
		main.xRot = -Mth.HALF_PI + head.xRot + 0.1F;
		off.xRot = -1.5F + head.xRot;
	}

	protected void setupAttackAnimation(T entity, float ageInTicks) {
		if (attackTime <= 0.0F) {
			return;
		}
		HumanoidArm arm = getAttackArm(entity);
		ModelPart part = getArm(arm);
		body.yRot = Mth.sin(Mth.sqrt(attackTime) * Mth.TWO_PI) * 0.2F;
		if (arm == HumanoidArm.LEFT) {
			body.yRot *= -1.0F;
		}
		rightArm.z = Mth.sin(body.yRot) * 5.0F;
		rightArm.x = -Mth.cos(body.yRot) * 5.0F;
		leftArm.z = -Mth.sin(body.yRot) * 5.0F;
		leftArm.x = Mth.cos(body.yRot) * 5.0F;
		rightArm.yRot += body.yRot;
		leftArm.yRot += body.yRot;
		leftArm.xRot += body.yRot;
		float progress = 1.0F - attackTime;
		progress *= progress;
		progress *= progress;
		progress = 1.0F - progress;
		float lift = Mth.sin(progress * Mth.PI);
		float tilt = Mth.sin(attackTime * Mth.PI) * -(head.xRot - 0.7F) * 0.75F;
		part.xRot -= lift * 1.2F + tilt;
		part.yRot += body.yRot * 2.0F;
		part.zRot += Mth.sin(attackTime * Mth.PI) * -0.4F;
	}

	private HumanoidArm getAttackArm(T entity) {
		HumanoidArm main = entity.getMainArm();
		return entity.swingingArm == InteractionHand.MAIN_HAND ? main : main.getOpposite();
	}

	protected ModelPart getArm(HumanoidArm side) {
		return side == HumanoidArm.LEFT ? leftArm : rightArm;
	}

	public ModelPart getHead() {
		return head;
	}

	@Override
	public void translateToHand(HumanoidArm side, PoseStack pose) {
		getArm(side).translateAndRotate(pose);
	}

	public void setAllVisible(boolean visible) {
		head.visible = visible;
		hat.visible = visible;
		body.visible = visible;
		rightArm.visible = visible;
		leftArm.visible = visible;
		rightLeg.visible = visible;
		leftLeg.visible = visible;
	}

	/** How an arm holds what is in its hand; mods add poses that carry their own transform. */
	public enum ArmPose {
		EMPTY(false),
		ITEM(false),
		BLOCK(false),
		BOW_AND_ARROW(true),
		THROW_SPEAR(false),
		CROSSBOW_CHARGE(true),
		CROSSBOW_HOLD(true),
		SPYGLASS(false),
		TOOT_HORN(false),
		BRUSH(false);

		private final boolean twoHanded;
		private final IArmPoseTransformer forgeArmPose;

		ArmPose(boolean twoHanded) {
			this(twoHanded, null);
		}

		ArmPose(boolean twoHanded, IArmPoseTransformer forgeArmPose) {
			this.twoHanded = twoHanded;
			this.forgeArmPose = forgeArmPose;
		}

		public boolean isTwoHanded() {
			return twoHanded;
		}

		public <T extends LivingEntity> void applyTransform(HumanoidModel<T> model, T entity, HumanoidArm arm) {
			if (forgeArmPose != null) {
				forgeArmPose.applyTransform(model, entity, arm);
			}
		}
	}
}
