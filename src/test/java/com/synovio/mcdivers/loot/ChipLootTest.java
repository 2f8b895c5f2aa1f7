/*
 * Rolls chest and entity loot tables with an empty base loot list, so every returned stack is a
 * stratagem chip added by a global loot modifier. One roll overload runs all registered modifiers
 * through CommonHooks.modifyLoot. The other runs a single modifier parsed from JSON, with the
 * queried table id set on the context by hand. The first test measures the shipped chance
 * statistically over 4000 random seeds. The second test changes the config multiplier, then checks
 * a JSON modifier's tiers, exclusions and weights, capturing stderr to see that an unknown
 * stratagem id is reported.
 */
package com.synovio.mcdivers.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.item.StratagemChipItem;
import com.synovio.mcdivers.stratagem.Stratagem;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.GameHost;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

import org.junit.jupiter.api.Test;

/** Stratagem chips rolled into chest loot by the global loot modifier (issue 7). */
class ChipLootTest {
    /**
     * Matches no tier pattern in the parsed JSON below, so it exercises the default tier there as
     * well.
     */
    private static final String DUNGEON = "minecraft:chests/simple_dungeon";

    /** One seeded roll of the table through the global loot modifiers (the table's own loot left empty). */
    private static List<ItemStack> roll(GameHost host, String table, long seed) {
        // The context carries only the overworld and an optional seed, and Optional.empty() gives
        // it no random sequence id, so the seed alone decides the roll.
        LootContext context = new LootContext.Builder(new LootParams.Builder(host.server.overworld()).create())
                .withOptionalRandomSeed(seed).create(Optional.empty());
        // An empty, mutable base list means the result holds only what the modifiers added.
        return CommonHooks.modifyLoot(ResourceLocation.parse(table), new ObjectArrayList<>(), context);
    }

    /** One seeded roll of the table through the given modifier only. */
    private static List<ItemStack> roll(GameHost host, IGlobalLootModifier modifier, String table, long seed) {
        LootContext context = new LootContext.Builder(new LootParams.Builder(host.server.overworld()).create())
                .withOptionalRandomSeed(seed).create(Optional.empty());
        // Set by hand because apply is called directly: the modifier finds the table it is rolling
        // for from the context, which drives tier matching and exclusions.
        context.setQueriedLootTableId(ResourceLocation.parse(table));
        return modifier.apply(new ObjectArrayList<>(), context);
    }

    private static Stratagem chip(ItemStack stack) {
        // The cast holds only because every stack added here is a chip; any other item would throw
        // ClassCastException.
        return ((StratagemChipItem) stack.getItem()).stratagem();
    }

    @Test
    void chestRollsGiveSingleChipsAtTheShippedChance() {
        try (GameHost host = GameHost.start(null, 21L, "Looter")) {
            int withChips = 0;
            Set<Stratagem> drawn = EnumSet.noneOf(Stratagem.class);
            // Chests get random 64-bit loot seeds, as the game gives them.
            Random seeds = new Random(21);
            for (int i = 0; i < 4000; i++) {
                List<ItemStack> loot = roll(host, DUNGEON, seeds.nextLong());
                assertTrue(loot.size() <= 1, "default tier caps at one chip");
                for (ItemStack stack : loot) drawn.add(chip(stack));
                if (!loot.isEmpty()) withChips++;
            }
            // default_tier chance 0.1 × chipLootMultiplier 1.0: 400 expected, ±5 standard deviations.
            assertTrue(withChips > 310 && withChips < 490, "chests with chips: " + withChips);
            // All 13 distinct chips must turn up among roughly 400 draws.
            assertEquals(13, drawn.size(), "every chip can be drawn at the default weight");
        }
    }

    @Test
    void multiplierZeroExclusionsOtherTablesAndZeroWeightsGiveNoChips() {
        try (GameHost host = GameHost.start(null, 22L, "Looter")) {
            // A multiplier of 0 drives the chance to 0, so all 300 seeds yield nothing.
            Config.CHIP_LOOT_MULTIPLIER.set(0.0);
            for (long seed = 1; seed <= 300; seed++) assertEquals(List.of(), roll(host, DUNGEON, seed));
            // 0.1 × 10 reaches the cap of 1.0, so every dungeon roll returns exactly one chip, the
            // default cap. The zombie entity table still gets nothing, because it is not a chest
            // table.
            Config.CHIP_LOOT_MULTIPLIER.set(10.0);
            for (long seed = 1; seed <= 50; seed++) {
                assertEquals(1, roll(host, DUNGEON, seed).size(), "chance capped at 1");
                assertEquals(List.of(), roll(host, "minecraft:entities/zombie", seed), "not a chest table");
            }
            Config.CHIP_LOOT_MULTIPLIER.set(1.0);

            // default_weight 0 leaves guard_dog, with global weight 4, as the only drawable chip
            // outside tiers. The weaponsmith chest matches the village wildcard tier before the
            // more specific tier with chance 0. The spawn bonus chest is excluded outright.
            String json = """
                    {"type": "mcdivers:stratagem_chips", "conditions": [], "default_weight": 0,
                     "weights": {"guard_dog": 4, "no_such_stratagem": 2},
                     "tiers": [{"tables": ["minecraft:chests/village/*"], "chance": 1.0, "max_chips": 3, "extra_chip_chance": 1.0,
                                "weights": {"sentry_gatling": 1, "guard_dog": 0}},
                               {"tables": ["minecraft:chests/village/village_weaponsmith"], "chance": 0.0, "max_chips": 1}],
                     "default_tier": {"chance": 1.0, "max_chips": 2},
                     "exclude": ["minecraft:chests/spawn_bonus_chest"]}""";
            // stderr is swapped inside try and restored in finally, so the parse's report of the
            // unknown id is captured and a parse failure still restores the stream.
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            IGlobalLootModifier modifier;
            try {
                System.setErr(new PrintStream(log, true));
                // DIRECT_CODEC dispatches on the "type" field, and getOrThrow fails the test if
                // the JSON does not decode.
                modifier = IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
            } finally {
                System.setErr(err);
            }
            assertTrue(log.toString().contains("no_such_stratagem"), "unknown id logged: " + log);

            Random seeds = new Random(22);
            for (int i = 0; i < 200; i++) {
                // Within one iteration the three tables share a seed, so each table's result is
                // checked under the same randomness.
                long seed = seeds.nextLong();
                assertEquals(List.of(), roll(host, modifier, "minecraft:chests/spawn_bonus_chest", seed), "excluded");
                // The first matching tier wins: its cap with sure extra chips, and only its non-zero weight.
                List<ItemStack> village = roll(host, modifier, "minecraft:chests/village/village_weaponsmith", seed);
                // max_chips 3 with extra_chip_chance 1.0 gives exactly three chips. The tier's
                // weights (sentry_gatling 1, guard_dog 0) make all three sentry gatlings.
                assertEquals(List.of(Stratagem.SENTRY_GATLING, Stratagem.SENTRY_GATLING, Stratagem.SENTRY_GATLING),
                        village.stream().map(ChipLootTest::chip).toList());
                // Default tier: the global weight, the unknown id ignored, default weight 0 for the rest.
                List<ItemStack> dungeon = roll(host, modifier, DUNGEON, seed);
                // The default tier's chance of 1.0 guarantees at least one chip, and its max_chips
                // 2 allows at most two.
                assertTrue(!dungeon.isEmpty() && dungeon.size() <= 2);
                dungeon.forEach(stack -> assertEquals(Stratagem.GUARD_DOG, chip(stack)));
            }
        }
    }
}
