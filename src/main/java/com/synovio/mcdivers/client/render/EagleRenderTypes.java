/*
 * Defines the eagle's render types: an opaque cutout hull on the block atlas, a translucent fading
 * hull, two additive emissive layers and a translucent vapor layer. All five share the HAZE
 * texturing shard. On setup it stores the current shader fog range and widens it to at least
 * 256..665.6. On clear it puts the stored values back. The stored fog values are one static pair,
 * so each HAZE setup must be followed by its clear before another HAZE setup runs. Extending
 * RenderType gives access to its protected create method and shard constants.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

public final class EagleRenderTypes extends RenderType {
    /**
     * Lower bounds for fog start and end while any eagle layer draws, so distant parts are not
     * fogged out as early as the world around them.
     */
    private static final float HAZE_START = 256.0f;
    private static final float HAZE_END = 665.6f;
    /**
     * Fog range captured by the HAZE setup and restored by its clear, shared by every type here.
     */
    private static float savedFogStart;
    private static float savedFogEnd;

    /** Pushes the fog out to at least HAZE_START..HAZE_END while drawing, then restores it. */
    private static final RenderStateShard.TexturingStateShard HAZE =
            new RenderStateShard.TexturingStateShard("mcdivers_eagle_haze", () -> {
                savedFogStart = RenderSystem.getShaderFogStart();
                savedFogEnd = RenderSystem.getShaderFogEnd();
                // Math.max only ever pushes fog farther: a start of 96 becomes 256, while a start
                // of 300 stays 300.
                RenderSystem.setShaderFogStart(Math.max(savedFogStart, HAZE_START));
                RenderSystem.setShaderFogEnd(Math.max(savedFogEnd, HAZE_END));
            }, () -> {
                RenderSystem.setShaderFogStart(savedFogStart);
                RenderSystem.setShaderFogEnd(savedFogEnd);
            });

    /**
     * Opaque hull: buffer size 256, affects crumbling, not sorted on upload. Cutout shader with
     * culling off draws both faces. The atlas texture is mipmapped without blur, and
     * createCompositeState(true) lets it take part in outline rendering.
     */
    public static final RenderType HULL = create(
            "mcdivers_eagle_hull",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            256,
            true,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(InventoryMenu.BLOCK_ATLAS, false, true))
                    .setTexturingState(HAZE)
                    .setTransparencyState(NO_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(true));

    /**
     * Same as HULL but translucent, so it is sorted on upload. No cull state is set, so the
     * default culling applies, unlike HULL.
     */
    public static final RenderType HULL_FADE = create(
            "mcdivers_eagle_hull_fade",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            256,
            true,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(InventoryMenu.BLOCK_ATLAS, false, true))
                    .setTexturingState(HAZE)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(true));

    /**
     * GLOW samples the block atlas and FLAME its own texture, both through the shared additive
     * eyes setup.
     */
    public static final RenderType GLOW = eyes("mcdivers_eagle_glow", InventoryMenu.BLOCK_ATLAS);

    public static final RenderType FLAME = eyes("mcdivers_eagle_flame",
            ResourceLocation.fromNamespaceAndPath("mcdivers", "textures/entity/eagle_flame.png"));

    /**
     * Translucent, sorted, unculled vapor layer whose texture has neither blur nor mipmaps.
     */
    public static final RenderType VAPOR = create(
            "mcdivers_eagle_vapor",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            256,
            true,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(
                            ResourceLocation.fromNamespaceAndPath("mcdivers", "textures/entity/vapor.png"),
                            false, false))
                    .setTexturingState(HAZE)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(true));

    /** Additive emissive layer that writes colour only, not depth. */
    private static RenderType eyes(String name, ResourceLocation texture) {
        // Not crumbling, sorted on upload, no outline. COLOR_WRITE leaves the depth buffer
        // untouched. No lightmap shard is set, so world light does not dim the glow.
        return create(
                name,
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                256,
                false,
                true,
                RenderType.CompositeState.builder()
                        .setShaderState(RENDERTYPE_EYES_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                        .setTexturingState(HAZE)
                        .setTransparencyState(ADDITIVE_TRANSPARENCY)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));
    }

    private EagleRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode,
                             int bufferSize, boolean crumble, boolean sort,
                             Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, crumble, sort, setup, clear);
    }
}
