/*
 * Checks, in one started host, that what the mod registers also has the assets and data it needs.
 * That covers a translation for each stratagem, each of the mod's items and entity types and the
 * rallied effect, and a sounds.json entry for each of the mod's sound events. It also covers a
 * damage source of each listed damage type and the loot modifier loaded under its id. Keys are
 * gathered first and compared in one assertion, so a failure lists every untranslated key at once.
 */
package com.synovio.mcdivers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.loot.StratagemChipLootModifier;
import com.synovio.mcdivers.registry.ModDamageTypes;
import com.synovio.mcdivers.registry.ModEffects;
import com.synovio.mcdivers.stratagem.Stratagem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.common.loot.LootModifierManager;

import org.junit.jupiter.api.Test;

/** The resources the mod ships resolve in the host once the mod is loaded. */
class ResourcesTest {
    /**
     * Keeps only ids in the mod's own namespace, so vanilla and other mods' entries are not
     * checked.
     */
    private static boolean ours(ResourceLocation id) {
        return id.getNamespace().equals("mcdivers");
    }

    @Test
    void namesSoundsDamageTypesAndTheLootModifierResolve() {
        try (GameHost host = GameHost.start(null, 0L, "Tester")) {
            List<String> keys = new ArrayList<>();
            // Stratagem keys come from the enum; item and entity keys come from the registries, so
            // a newly registered entry is checked without editing this test.
            for (Stratagem stratagem : Stratagem.values()) keys.add(stratagem.translationKey());
            BuiltInRegistries.ITEM.keySet().stream().filter(ResourcesTest::ours)
                    .forEach(id -> keys.add(BuiltInRegistries.ITEM.get(id).getDescriptionId()));
            BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(ResourcesTest::ours)
                    .forEach(id -> keys.add(BuiltInRegistries.ENTITY_TYPE.get(id).getDescriptionId()));
            keys.add(ModEffects.RALLIED.get().getDescriptionId());
            Language language = Language.getInstance();
            // Comparing the list of missing keys with an empty list makes the failure message show
            // all of them.
            assertEquals(List.of(), keys.stream().filter(key -> !language.has(key)).toList(), "untranslated");

            // The client refuses a sound event that its namespace's sounds.json does not define.
            SoundManager sounds = host.client.getSoundManager();
            List<ResourceLocation> ids = BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(ResourcesTest::ours).toList();
            // The count is pinned, so adding or removing a sound event means changing this number.
            assertEquals(24, ids.size());
            for (ResourceLocation id : ids) {
                SoundEvent event = BuiltInRegistries.SOUND_EVENT.get(id);
                // Each event is played as a UI sound; one the client refuses never shows up in
                // getStarted.
                sounds.play(SimpleSoundInstance.forUI(event, 1.0F));
            }
            // Ordered list equality: every one of the mod's sounds must have started, in registry
            // order, and no other sound of the namespace may have started.
            assertEquals(ids, sounds.getStarted().stream().map(SoundInstance::getLocation).filter(ResourcesTest::ours).toList());

            ServerPlayer player = host.player();
            for (var type : List.of(ModDamageTypes.ORBITAL_LASER, ModDamageTypes.EAGLE_STRAFE, ModDamageTypes.SENTRY_GUN,
                    ModDamageTypes.HELLPOD, ModDamageTypes.GATLING_SENTRY, ModDamageTypes.GUARD_DOG, ModDamageTypes.SEAF)) {
                // The player is passed as the third argument and null as the fourth; the built
                // source must carry the requested type, and the type's toString names a failing
                // one.
                assertTrue(ModDamageTypes.source(player.serverLevel(), type, player, null).is(type), type.toString());
            }

            // The loot modifier must be loaded under mcdivers:stratagem_chips as a
            // StratagemChipLootModifier; a missing entry is null and fails the instance check.
            assertInstanceOf(StratagemChipLootModifier.class,
                    LootModifierManager.getAllLootMods().get(ResourceLocation.fromNamespaceAndPath("mcdivers", "stratagem_chips")));
        }
    }
}
