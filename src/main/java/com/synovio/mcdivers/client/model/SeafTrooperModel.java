package com.synovio.mcdivers.client.model;

import com.synovio.mcdivers.client.EmoteClient;
import com.synovio.mcdivers.entity.SeafAction;
import com.synovio.mcdivers.entity.SeafTrooperEntity;
import com.synovio.mcdivers.entity.SeafWeapon;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Standard humanoid model that applies the weapon pose every frame: when aiming
 * with a one-handed weapon, the right arm follows the head; at rest, a two-handed
 * weapon is held at the chest; the other actions are posed by {@link EmoteClient}.
 */
public class SeafTrooperModel extends PlayerModel<SeafTrooperEntity> {

    public SeafTrooperModel(ModelPart root) {
        super(root, false);
    }

    public static LayerDefinition createLayer() {
        return LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64);
    }

    @Override
    public void prepareMobModel(SeafTrooperEntity trooper, float limbSwing, float limbSwingAmount, float partialTick) {
        boolean aiming = trooper.action() == SeafAction.AIM;
        // Aiming with a two-handed weapon: crossbow pose; otherwise, item in the right hand.
        leftArmPose = HumanoidModel.ArmPose.EMPTY;
        rightArmPose = aiming
                ? (trooper.weapon().twoHanded() ? HumanoidModel.ArmPose.CROSSBOW_HOLD : HumanoidModel.ArmPose.ITEM)
                : HumanoidModel.ArmPose.ITEM;
        // The arm poses are set before the super call so that the vanilla preparation sees this
        // frame's poses.
        super.prepareMobModel(trooper, limbSwing, limbSwingAmount, partialTick);
    }

    @Override
    public void setupAnim(SeafTrooperEntity trooper, float limbSwing, float limbSwingAmount,
                          float age, float yaw, float pitch) {
        // The super call runs first. Every pose below overwrites what the vanilla animation set
        // for this frame.
        super.setupAnim(trooper, limbSwing, limbSwingAmount, age, yaw, pitch);
        SeafWeapon w = trooper.weapon();

        switch (trooper.action()) {
            case AIM -> {
                if (!w.twoHanded()) { // pistol: front arm lined up with the head
                    // -HALF_PI raises the arm straight forward, and adding the head pitch makes it
                    // follow where the trooper looks up or down.
                    rightArm.xRot = -Mth.HALF_PI + head.xRot;
                    rightArm.yRot = head.yRot;
                }
                // two hands: the CROSSBOW_HOLD pose already poses the weapon.
            }
            case NONE -> {
                // Carry the weapon at the chest.
                if (w.twoHanded()) {
                    // 0.6662 is the vanilla walk-cycle frequency, so the carried weapon bobs in
                    // step with the legs. The sway is zero when standing still.
                    float sway = Mth.cos(limbSwing * 0.6662F) * 0.15F * limbSwingAmount;
                    rightArm.xRot = -0.55F + sway;
                    rightArm.yRot = -0.35F;
                    leftArm.xRot = -0.85F + sway;
                    leftArm.yRot = 0.65F;
                }
            }
            default -> EmoteClient.poseTrooper(this, trooper); // the other actions are posed by EmoteClient
        }
        // The sleeves are copied last so they also follow the arm poses set by EmoteClient.
        // Copying them earlier would leave the sleeve layer behind the arms.
        rightSleeve.copyFrom(rightArm);
        leftSleeve.copyFrom(leftArm);
    }
}
