/*
 * Wires the mod into the game as it is constructed. The mod event bus goes to each registry
 * holder, to player data and to networking. The constructor also registers the loot-modifier codec
 * and the server and client configs. It adds a listener that gives the three entity types their
 * attributes when the attribute-creation event fires later, once those entity types exist.
 */
package com.synovio.mcdivers;

import com.mojang.serialization.MapCodec;
import com.synovio.mcdivers.client.ClientConfig;
import com.synovio.mcdivers.entity.SeafTrooperEntity;
import com.synovio.mcdivers.entity.SentryEntity;
import com.synovio.mcdivers.loot.StratagemChipLootModifier;
import com.synovio.mcdivers.platform.Network;
import com.synovio.mcdivers.platform.PlayerData;
import com.synovio.mcdivers.registry.ModBlocks;
import com.synovio.mcdivers.registry.ModEffects;
import com.synovio.mcdivers.registry.ModEntities;
import com.synovio.mcdivers.registry.ModItems;
import com.synovio.mcdivers.registry.ModParticles;
import com.synovio.mcdivers.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's entry point: the game constructs it with the mod bus and registers everything from here. */
@Mod("mcdivers")
public final class MCDivers {
    public static final Logger LOGGER = LoggerFactory.getLogger("mcdivers");

    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "mcdivers");

    static {
        // The codec is filed under the id mcdivers:stratagem_chips, which a loot modifier's JSON
        // names as its type.
        LOOT_MODIFIERS.register("stratagem_chips", () -> StratagemChipLootModifier.CODEC);
    }

    public MCDivers(IEventBus modBus, ModContainer container) {
        // ModItems reads ModBlocks.FLAGS while it loads, so the blocks come first.
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModEntities.register(modBus);
        ModSounds.register(modBus);
        ModParticles.register(modBus);
        ModEffects.register(modBus);
        PlayerData.register(modBus);
        Network.register(modBus);
        // Without this call the static block's entry is never added to the game's registry.
        LOOT_MODIFIERS.register(modBus);
        modBus.addListener(MCDivers::createAttributes);

        container.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
    }

    /**
     * Every entity type with attributes must be given them here, or spawning it fails.
     */
    private static void createAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.SENTRY.get(), SentryEntity.createAttributes().build());
        // The gatling sentry reuses the plain sentry's attribute builder. Each call builds a
        // separate set.
        event.put(ModEntities.GATLING_SENTRY.get(), SentryEntity.createAttributes().build());
        event.put(ModEntities.SEAF_TROOPER.get(), SeafTrooperEntity.createAttributes().build());
    }
}
