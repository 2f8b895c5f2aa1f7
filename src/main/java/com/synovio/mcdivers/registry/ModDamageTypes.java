/*
 * Names the mod's damage types as registry keys and builds DamageSource objects for them. The keys
 * only name entries; source resolves them against the level's live damage type registry each time
 * it is called.
 */
package com.synovio.mcdivers.registry;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/** Custom damage types, resolved from the level's damage type registry. */
public final class ModDamageTypes {
    public static final ResourceKey<DamageType> ORBITAL_LASER = key("orbital_laser");
    public static final ResourceKey<DamageType> EAGLE_STRAFE = key("eagle_strafe");
    public static final ResourceKey<DamageType> SENTRY_GUN = key("sentry_gun");
    public static final ResourceKey<DamageType> HELLPOD = key("hellpod");
    public static final ResourceKey<DamageType> GATLING_SENTRY = key("gatling_sentry");
    public static final ResourceKey<DamageType> GUARD_DOG = key("guard_dog");
    public static final ResourceKey<DamageType> SEAF = key("seaf");

    /**
     * Every key shares the mcdivers namespace, so "hellpod" becomes mcdivers:hellpod in the damage
     * type registry.
     */
    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("mcdivers", name));
    }

    public static DamageSource source(ServerLevel level, ResourceKey<DamageType> type, Entity direct,
            @Nullable Entity causing) {
        // Both lookups throw rather than return empty, so a key missing from the loaded registry
        // fails here instead of producing a damage source.
        Holder<DamageType> holder = level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type);
        // direct is the entity that landed the hit and causing is the one credited for it; causing
        // may be null.
        return new DamageSource(holder, direct, causing);
    }

    private ModDamageTypes() {}
}
