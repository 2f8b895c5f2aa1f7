// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.decoration.ArmorStand;

/** The armor stand's biped: it stands still, every part at its rest pose. */
public class ArmorStandArmorModel extends HumanoidModel<ArmorStand> {
	public ArmorStandArmorModel(ModelPart root) {
		super(root);
	}

	@Override
	public void setupAnim(ArmorStand entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch) {
		// Minecraft poses each part from the stand's rotations.
		for (ModelPart part : new ModelPart[] {head, hat, body, rightArm, leftArm, rightLeg, leftLeg}) {
			part.resetPose();
		}
	}
}
