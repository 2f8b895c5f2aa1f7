/*
 * Registers one mob effect in a deferred register, which register binds to the mod bus.
 */
package com.synovio.mcdivers.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEffects {
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "mcdivers");

    /** Beneficial effect that adds 3 attack damage. */
    public static final DeferredHolder<MobEffect, MobEffect> RALLIED = EFFECTS.register("rallied",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x4163C8) {}
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath("mcdivers", "rallied"),
                            3.0, AttributeModifier.Operation.ADD_VALUE));

    private ModEffects() {}

    public static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
    }
}
