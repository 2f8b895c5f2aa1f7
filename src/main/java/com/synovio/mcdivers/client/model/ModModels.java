package com.synovio.mcdivers.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * The mod's entity model layers and the code-built definitions of three of them.
 *
 * <p>The beacon, ordnance and flag pole are drawn without the usual entity flip, so in these
 * definitions +Y is up (for the ordnance: forward, towards the nose). Units are pixels, 16 to the
 * block. The trooper and its gear define their own meshes ({@link SeafTrooperModel#createLayer},
 * {@code SeafGearLayer.createLayer}).
 */
public final class ModModels {

    public static final ModelLayerLocation BEACON = layer("stratagem_beacon");
    public static final ModelLayerLocation ORDNANCE = layer("ordnance");
    public static final ModelLayerLocation FLAG_POLE = layer("flag_pole");
    public static final ModelLayerLocation SEAF_TROOPER = layer("seaf_trooper");
    public static final ModelLayerLocation SEAF_GEAR = layer("seaf_gear");

    private ModModels() {}

    private static ModelLayerLocation layer(String name) {
        // Each location is "mcdivers:<name>" with the "main" layer, and needs a definition
        // registered under it before it can be baked.
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("mcdivers", name), "main");
    }

    /**
     * The stratagem beacon: a 4-pixel body centred on the origin, which is the point it spins and
     * rolls about (radius 0.125, matching {@code StratagemBeaconEntity.RADIUS}), with a short
     * antenna on top. Texture 16 by 16.
     */
    public static LayerDefinition beacon() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Spans -2 to 2 on each axis: 4 pixels, 0.25 block, so its half-width is the 0.125 radius.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2, -2, -2, 4, 4, 4), PartPose.ZERO);
        // The antenna rises from the top face, so a planted beacon points it at the sky.
        root.addOrReplaceChild("antenna", CubeListBuilder.create()
                .texOffs(0, 8).addBox(-0.5F, 2, -0.5F, 1, 2, 1), PartPose.ZERO);
        // The uvs are worked out against this 16 by 16 size, so the texture must match it.
        return LayerDefinition.create(mesh, 16, 16);
    }

    /**
     * One shell or bomb, nose tip at the origin and the body trailing back along -Y: a nose cone,
     * a 12-pixel body, a tail and two crossed fins. The renderer points +Y along the flight and
     * scales it per kind, so a buried bomb shows only its tail end. Texture 64 by 32.
     */
    public static LayerDefinition ordnance() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Y from -3 to 0, so the tip sits at the origin.
        root.addOrReplaceChild("nose", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1, -3, -1, 2, 3, 2), PartPose.ZERO);
        // Y from -15 to -3, right behind the nose.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 5).addBox(-2, -15, -2, 4, 12, 4), PartPose.ZERO);
        // Y from -18 to -15; the fins reach one pixel further, to -19, so a round is 19 pixels
        // long before scaling.
        root.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(16, 0).addBox(-1.5F, -18, -1.5F, 3, 3, 3), PartPose.ZERO);
        // Two fins crossed at right angles, one pixel thick so both faces show with culling on.
        root.addOrReplaceChild("fins", CubeListBuilder.create()
                .texOffs(0, 21).addBox(-4, -19, -0.5F, 8, 4, 1)
                .texOffs(32, 0).addBox(-0.5F, -19, -4, 1, 4, 8), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * The block flag's pole, standing on the origin (the block's bottom centre): a foot, a
     * 100-pixel shaft and a ball finial. Drawn at {@code FlagRenderer.SCALE} 1.3, the shaft
     * reaches 8.125 blocks, the top of the pole the cloth hangs from, and its half-width of 1.25
     * pixels is the cloth's pole radius of about 0.1 block. Texture 32 by 128.
     */
    public static LayerDefinition flagPole() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Two pixels tall and six across, round the shaft's base.
        root.addOrReplaceChild("foot", CubeListBuilder.create()
                .texOffs(8, 0).addBox(-3, 0, -3, 6, 2, 6), PartPose.ZERO);
        // A 2-pixel shaft grown by a quarter pixel on each side: 2.5 pixels across.
        root.addOrReplaceChild("shaft", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1, 0, -1, 2, 100, 2, new CubeDeformation(0.25F)), PartPose.ZERO);
        // Y from 100 to 104; at 1.3 the top is 104 × 1.3 / 16 = 8.45 blocks, just under the block
        // entity's TOP of 8.5.
        root.addOrReplaceChild("finial", CubeListBuilder.create()
                .texOffs(8, 8).addBox(-2, 100, -2, 4, 4, 4), PartPose.ZERO);
        // The shaft's texture strip is 2 + 100 = 102 pixels tall, hence the 128-pixel height.
        return LayerDefinition.create(mesh, 32, 128);
    }
}
