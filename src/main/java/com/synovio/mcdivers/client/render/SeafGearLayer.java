/*
 * Adds a helmet, belt with pouches, and knee pads over the trooper. createLayer builds a separate
 * 64x64 mesh with head, body, right_leg and left_leg parts, and the constructor looks up those
 * same four names in the baked root, so the names must stay in step. Each frame the parent model's
 * pose for those bones is copied onto the gear parts before they are drawn with the gear texture,
 * so the gear follows head turns and leg swings.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synovio.mcdivers.client.model.SeafTrooperModel;
import com.synovio.mcdivers.entity.SeafTrooperEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Extra gear drawn over the trooper: helmet, belt with pouches and knee pads, following the
 * parent model's head, body and leg poses.
 */
public class SeafGearLayer extends RenderLayer<SeafTrooperEntity, SeafTrooperModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mcdivers",
            "textures/entity/seaf/gear.png");

    /**
     * These parts carry no pose of their own; render overwrites it from the parent model every
     * frame.
     */
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public SeafGearLayer(RenderLayerParent<SeafTrooperEntity, SeafTrooperModel> parent, ModelPart root) {
        super(parent);
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The helmet shell spans y -9 to -5, with a cap at y -10, a front visor at z -6 and side
        // pieces at x -6 and x 5. mirror() affects the boxes added after it, so the piece at x 5
        // reuses texture offset 42,0 flipped.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5, -9, -5, 10, 4, 10)
                .texOffs(0, 15).addBox(-4, -10, -4, 8, 1, 8)
                .texOffs(42, 8).addBox(-4, -8, -6, 8, 2, 1)
                .texOffs(42, 0).addBox(-6, -6, -2, 1, 3, 3).mirror()
                .texOffs(42, 0).addBox(5, -6, -2, 1, 3, 3), PartPose.ZERO);

        // The belt spans y 10 to 12 and is grown by 0.5 so it sits outside the body.
        CubeListBuilder vest = CubeListBuilder.create()
                .texOffs(0, 26).addBox(-4, 10, -2, 8, 2, 4, new CubeDeformation(0.5F));
        // There are five 2x3x1 pouches: three on the front at z -3.5 and two on the back at z 2.5,
        // all at y 9.
        for (float[] pouch : new float[][]{{-4, 9, -3.5F}, {-1, 9, -3.5F}, {2, 9, -3.5F},
                {-3.5F, 9, 2.5F}, {1.5F, 9, 2.5F}}) {
            vest.texOffs(28, 26).addBox(pouch[0], pouch[1], pouch[2], 2, 3, 1);
        }
        root.addOrReplaceChild("body", vest, PartPose.ZERO);
        root.addOrReplaceChild("right_leg", kneePad(false), PartPose.ZERO);
        root.addOrReplaceChild("left_leg", kneePad(true), PartPose.ZERO);
        // The 64x64 size has to match the layout of gear.png for the texture offsets to land.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * The left pad is built mirrored, so both legs share texture offsets 36,26 and 36,32.
     */
    private static CubeListBuilder kneePad(boolean mirror) {
        return CubeListBuilder.create().mirror(mirror)
                .texOffs(36, 26).addBox(-2.5F, 4, -3.25F, 5, 3, 1)
                .texOffs(36, 32).addBox(-2, 5, -2, 4, 1, 4, new CubeDeformation(0.35F));
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int packedLight, SeafTrooperEntity trooper,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Invisible troopers show no gear.
        if (trooper.isInvisible()) return;
        SeafTrooperModel parent = getParentModel();
        this.head.copyFrom(parent.head);
        this.body.copyFrom(parent.body);
        this.rightLeg.copyFrom(parent.rightLeg);
        this.leftLeg.copyFrom(parent.leftLeg);

        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // The overlay comes from the trooper itself, so the gear tints together with the body when
        // it is hurt.
        int overlay = LivingEntityRenderer.getOverlayCoords(trooper, 0);
        this.head.render(pose, consumer, packedLight, overlay);
        this.body.render(pose, consumer, packedLight, overlay);
        this.rightLeg.render(pose, consumer, packedLight, overlay);
        this.leftLeg.render(pose, consumer, packedLight, overlay);
    }
}
