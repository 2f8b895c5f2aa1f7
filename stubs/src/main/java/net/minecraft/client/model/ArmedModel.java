// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

/** A model that can move a pose into one of its hands. */
public interface ArmedModel {
	void translateToHand(HumanoidArm side, PoseStack pose);
}
