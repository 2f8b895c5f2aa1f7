/*
 * Declares the mod's entity types in one deferred register, which register binds to the mod bus;
 * each builder runs only when the registry fires. Every type uses MISC, and each gets its own
 * hitbox, client tracking range and position update interval. Most are marked noSave and noSummon,
 * so they are not stored in chunk data and /summon can't create them. The planted flag and supply
 * pod keep both abilities, and the SEAF trooper is saved but still blocked from /summon.
 */
package com.synovio.mcdivers.registry;

import com.synovio.mcdivers.entity.EagleJetEntity;
import com.synovio.mcdivers.entity.GuardDogEntity;
import com.synovio.mcdivers.entity.OrbitalLaserEntity;
import com.synovio.mcdivers.entity.OrdnanceEntity;
import com.synovio.mcdivers.entity.PelicanEntity;
import com.synovio.mcdivers.entity.PlantedFlagEntity;
import com.synovio.mcdivers.entity.SeafTrooperEntity;
import com.synovio.mcdivers.entity.SentryEntity;
import com.synovio.mcdivers.entity.SentryType;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.entity.SupplyPodEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "mcdivers");

    /**
     * sized takes width, then height, in blocks. clientTrackingRange is in chunks, and
     * updateInterval is the tick gap between position syncs, so 2 gives ten updates per second at
     * 20 ticks a second. The string passed to build repeats the registry name.
     */
    public static final Supplier<EntityType<StratagemBeaconEntity>> STRATAGEM_BEACON = ENTITIES.register(
            "stratagem_beacon",
            () -> EntityType.Builder.of(StratagemBeaconEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(16)
                    .updateInterval(2)
                    .build("stratagem_beacon"));

    public static final Supplier<EntityType<OrdnanceEntity>> ORDNANCE = ENTITIES.register(
            "ordnance",
            () -> EntityType.Builder.of(OrdnanceEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(12)
                    .updateInterval(5)
                    .build("ordnance"));

    /**
     * An update interval of 100 ticks syncs position only once every 5 seconds.
     */
    public static final Supplier<EntityType<EagleJetEntity>> EAGLE_JET = ENTITIES.register(
            "eagle_jet",
            () -> EntityType.Builder.of(EagleJetEntity::new, MobCategory.MISC)
                    .sized(2.0F, 1.0F)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(20)
                    .updateInterval(100)
                    .build("eagle_jet"));

    public static final Supplier<EntityType<PelicanEntity>> PELICAN = ENTITIES.register(
            "pelican",
            () -> EntityType.Builder.of(PelicanEntity::new, MobCategory.MISC)
                    .sized(2.0F, 2.0F)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(20)
                    .updateInterval(100)
                    .build("pelican"));

    /**
     * An interval of 1 syncs every tick, the tightest setting in this file.
     */
    public static final Supplier<EntityType<OrbitalLaserEntity>> ORBITAL_LASER = ENTITIES.register(
            "orbital_laser",
            () -> EntityType.Builder.of(OrbitalLaserEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build("orbital_laser"));

    /**
     * Registered as machine_gun_sentry. The factory lambda passes SentryType.MACHINE_GUN because
     * one SentryEntity class backs both sentry types.
     */
    public static final Supplier<EntityType<SentryEntity>> SENTRY = ENTITIES.register(
            "machine_gun_sentry",
            () -> EntityType.Builder.of((type, level) -> new SentryEntity(type, level, SentryType.MACHINE_GUN), MobCategory.MISC)
                    .sized(1.2F, 2.0F)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .build("machine_gun_sentry"));

    /**
     * Uses the same class and hitbox as SENTRY and differs only in the GATLING type handed to the
     * constructor.
     */
    public static final Supplier<EntityType<SentryEntity>> GATLING_SENTRY = ENTITIES.register(
            "gatling_sentry",
            () -> EntityType.Builder.of((type, level) -> new SentryEntity(type, level, SentryType.GATLING), MobCategory.MISC)
                    .sized(1.2F, 2.0F)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .build("gatling_sentry"));

    public static final Supplier<EntityType<GuardDogEntity>> GUARD_DOG = ENTITIES.register(
            "guard_dog",
            () -> EntityType.Builder.of(GuardDogEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.4F)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .build("guard_dog"));

    /**
     * Without noSave or noSummon, placed flags are written with the chunk and can be summoned by
     * command.
     */
    public static final Supplier<EntityType<PlantedFlagEntity>> PLANTED_FLAG = ENTITIES.register(
            "planted_flag",
            () -> EntityType.Builder.of(PlantedFlagEntity::new, MobCategory.MISC)
                    .sized(0.4F, 2.0F)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build("planted_flag"));

    /**
     * Like the flag, pods are saved with the chunk and can be summoned.
     */
    public static final Supplier<EntityType<SupplyPodEntity>> SUPPLY_POD = ENTITIES.register(
            "supply_pod",
            () -> EntityType.Builder.of(SupplyPodEntity::new, MobCategory.MISC)
                    .sized(1.2F, 1.6F)
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .build("supply_pod"));

    /**
     * Saved with the chunk, but still kept out of /summon.
     */
    public static final Supplier<EntityType<SeafTrooperEntity>> SEAF_TROOPER = ENTITIES.register(
            "seaf_trooper",
            () -> EntityType.Builder.of(SeafTrooperEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F)
                    .noSummon()
                    .clientTrackingRange(8)
                    .updateInterval(3)
                    .build("seaf_trooper"));

    private ModEntities() {}

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
    }
}
