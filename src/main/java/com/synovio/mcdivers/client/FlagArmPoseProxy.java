package com.synovio.mcdivers.client;

import net.minecraft.client.model.HumanoidModel;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/** The extra {@link HumanoidModel.ArmPose} constant for holding this mod's flag item. */
public final class FlagArmPoseProxy {
    /**
     * The false argument and the transformer are what the enum proxy passes on for the new
     * constant; posing is done by HeldFlagPose.transform.
     */
    public static final EnumProxy<HumanoidModel.ArmPose> ONE_TRUE_FLAG = new EnumProxy<>(
            HumanoidModel.ArmPose.class, false, (IArmPoseTransformer) HeldFlagPose::transform);

    private FlagArmPoseProxy() {
    }
}
