/*
 * Draws each flag block entity whose block is a FlagBlock: a scaled pole model, then a simulated
 * cloth. One cloth simulation is kept per block entity, created on first render and advanced every
 * frame with wind direction and strength. Cloth shapes are built once per design and shared. The
 * squared camera distance both marks a flag as far for the simulation and picks the mesh detail
 * level.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synovio.mcdivers.block.FlagBlock;
import com.synovio.mcdivers.block.FlagBlockEntity;
import com.synovio.mcdivers.block.FlagDesign;
import com.synovio.mcdivers.client.FlagCloth;
import com.synovio.mcdivers.client.FlagWind;
import com.synovio.mcdivers.client.model.ModModels;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the flag pole and a simulated cloth per flag block entity. The cloth is
 * advanced with the flag wind each frame and simplified beyond the LOD distance.
 */
public class FlagRenderer implements BlockEntityRenderer<FlagBlockEntity> {
    private static final ResourceLocation POLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("mcdivers", "textures/entity/flag_pole.png");

    public static final float SCALE = 1.3f;

    private static final float FLAG_TOP = 8.047f;
    private static final float POLE_TOP = 8.125f;
    private static final double LOD_DISTANCE = 32.0;

    private final ModelPart pole;
    /**
     * One cloth shape per design, built on first use.
     */
    private final Map<FlagDesign, FlagCloth.Shape> shapes = new EnumMap<>(FlagDesign.class);
    /**
     * Weak keys let a cloth be dropped once its block entity is no longer referenced elsewhere.
     */
    private final Map<FlagBlockEntity, FlagCloth> cloths = new WeakHashMap<>();
    /**
     * A single mesh builder reused for every flag this renderer draws.
     */
    private final ClothMesh mesh = new ClothMesh();

    public FlagRenderer(BlockEntityRendererProvider.Context context) {
        this.pole = context.bakeLayer(ModModels.FLAG_POLE);
    }

    @Override
    public void render(FlagBlockEntity flag, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Level level = flag.getLevel();
        // Without a level there is no game time, and a block that is not a FlagBlock has no
        // design, so nothing is drawn.
        if (level == null || !(flag.getBlockState().getBlock() instanceof FlagBlock block)) {
            return;
        }

        FlagDesign design = block.design();
        BlockState state = flag.getBlockState();
        BlockPos pos = flag.getBlockPos();
        // Time in ticks including the frame fraction; divided by 20 below to give seconds for the
        // cloth.
        double time = level.getGameTime() + partialTick;
        // Squared distance, compared against 32 × 32 = 1024, so flags more than 32 blocks away
        // count as far.
        double distance = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().distanceToSqr(Vec3.atCenterOf(pos));
        boolean far = distance > LOD_DISTANCE * LOD_DISTANCE;

        // Created once per entity with the design's cached shape and the packed block position.
        FlagCloth cloth = cloths.computeIfAbsent(flag, f -> new FlagCloth(shape(design), f.getBlockPos().asLong()));
        cloth.advance(time / 20.0, FlagWind.direction(level, state, time), FlagWind.strength(level, pos, state, time, partialTick), far);

        pose.pushPose();
        // Centres the drawing on the block horizontally.
        pose.translate(0.5, 0.0, 0.5);
        pose.pushPose();
        // SCALE applies only to the pole; it is popped before the cloth, so the cloth is drawn
        // unscaled at the block centre.
        pose.scale(SCALE, SCALE, SCALE);
        pole.render(pose, buffers.getBuffer(RenderType.entityCutout(POLE_TEXTURE)), light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
        mesh.draw(pose.last().pose(), buffers.getBuffer(FlagRenderTypes.cloth(design)), light,
                cloth, ClothMesh.Detail.at(distance, LOD_DISTANCE));
        pose.popPose();
    }

    private FlagCloth.Shape shape(FlagDesign design) {
        // Length comes from the design, while width 2.38 and the flag and pole tops are the same
        // for every design.
        return shapes.computeIfAbsent(design, d -> new FlagCloth.Shape(d.length(), 2.38f, FLAG_TOP, POLE_TOP));
    }

    @Override
    public AABB getRenderBoundingBox(FlagBlockEntity flag) {
        return flag.renderBounds();
    }

    @Override
    public boolean shouldRenderOffScreen(FlagBlockEntity flag) {
        // The cloth can swing beyond the block's own bounds.
        return true;
    }
}
