package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Render types for the ship, all sampling the block atlas.
 *
 * <p>Four passes: solid lit plating, a depth-only plating pass,
 * polygon-offset decals on the plating, and unlit additive glow.
 */
public final class ShipRenderTypes extends RenderType {

    /** Solid, lit plating. */
    public static final RenderType HULL = create("mcdivers_ship_hull",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256,
            true, false, plating().createCompositeState(true));

    /** Same plating, but writing depth only. */
    public static final RenderType HULL_DEPTH = create("mcdivers_ship_hull_depth",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256,
            false, false, plating()
                    .setWriteMaskState(DEPTH_WRITE)
                    .createCompositeState(false));

    /**
     * Details that must sit on the plate: pulled towards the camera so they
     * win the depth test against the co-planar hull. Still depth-writing.
     */
    public static final RenderType DECALS = create("mcdivers_ship_decals",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256,
            true, false, plating()
                    .setLayeringState(POLYGON_OFFSET_LAYERING)
                    .createCompositeState(true));

    /** Unlit emissive details: additive, colour-only, offset onto the plating. */
    public static final RenderType GLOW = create("mcdivers_ship_glow",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256,
            false, true, RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_EYES_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(InventoryMenu.BLOCK_ATLAS, true, true))
                    .setTransparencyState(ADDITIVE_TRANSPARENCY)
                    .setWriteMaskState(COLOR_WRITE)
                    .setLayeringState(POLYGON_OFFSET_LAYERING)
                    .createCompositeState(false));

    private ShipRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int buffer,
                            boolean crumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        // This constructor is private, and every instance comes from the static create calls
        // above.
        super(name, format, mode, buffer, crumbling, sortOnUpload, setup, clear);
    }

    /** Solid entity shader on the block atlas, with lightmap and overlay. */
    private static RenderType.CompositeState.CompositeStateBuilder plating() {
        // This builder is shared by HULL, HULL_DEPTH and DECALS, which differ only in their write
        // mask and layering.
        return RenderType.CompositeState.builder()
                .setShaderState(RENDERTYPE_ENTITY_SOLID_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(InventoryMenu.BLOCK_ATLAS, false, true))
                .setTransparencyState(NO_TRANSPARENCY)
                .setLightmapState(LIGHTMAP)
                .setOverlayState(OVERLAY);
    }
}
