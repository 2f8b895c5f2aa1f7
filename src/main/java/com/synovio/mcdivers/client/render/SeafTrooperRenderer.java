/*
 * Renders the trooper as a humanoid mob with a 0.5 shadow, from its baked model and texture. It
 * adds the gear layer and swaps the stock held-item layer for the trooper's own.
 */
package com.synovio.mcdivers.client.render;

import com.synovio.mcdivers.client.model.ModModels;
import com.synovio.mcdivers.client.model.SeafTrooperModel;
import com.synovio.mcdivers.entity.SeafTrooperEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class SeafTrooperRenderer extends HumanoidMobRenderer<SeafTrooperEntity, SeafTrooperModel> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mcdivers",
            "textures/entity/seaf/trooper.png");

    public SeafTrooperRenderer(EntityRendererProvider.Context context) {
        super(context, new SeafTrooperModel(context.bakeLayer(ModModels.SEAF_TROOPER)), 0.5F);
        addLayer(new SeafGearLayer(this, context.bakeLayer(ModModels.SEAF_GEAR)));
        // The exact class comparison removes only plain held-item layers and leaves any subclass
        // in place.
        layers.removeIf(l -> l.getClass() == ItemInHandLayer.class); // SeafItemLayer replaces it
        addLayer(new SeafItemLayer(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(SeafTrooperEntity trooper) {
        return TEXTURE;
    }
}
