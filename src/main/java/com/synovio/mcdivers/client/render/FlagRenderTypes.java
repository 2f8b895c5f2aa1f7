package com.synovio.mcdivers.client.render;

import com.synovio.mcdivers.block.FlagDesign;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The render type of each flag design's cloth: the entity cutout type without back-face culling
 * over the design's texture, {@code textures/entity/flag/<design id>.png}.
 *
 * <p>The cloth is a single sheet seen from both sides; {@link ClothMesh} turns its normals towards
 * the viewer, so one unculled pass lights either face correctly.
 */
public final class FlagRenderTypes {

    /** One type per design, made on first use and kept, so a frame allocates nothing. */
    private static final Map<FlagDesign, RenderType> CLOTH = new EnumMap<>(FlagDesign.class);

    private FlagRenderTypes() {}

    /** The cloth render type for {@code design}. */
    public static RenderType cloth(FlagDesign design) {
        // Made on the first call for each design; each design needs a texture at the path texture
        // gives.
        return CLOTH.computeIfAbsent(design, d -> RenderType.entityCutoutNoCull(texture(d)));
    }

    /** Where the design's cloth texture lives. */
    private static ResourceLocation texture(FlagDesign design) {
        // A full texture path, e.g. textures/entity/flag/super_earth_flag.png for Super Earth.
        return ResourceLocation.fromNamespaceAndPath("mcdivers", "textures/entity/flag/" + design.id() + ".png");
    }
}
