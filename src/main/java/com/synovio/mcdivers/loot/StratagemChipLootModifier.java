/*
 * Adds stratagem chip items to chest loot. The constructor turns each configured tier, and the
 * default tier, into a Roll that holds a cumulative weight table over the chip pool. doApply skips
 * tables that are not chests or are excluded, then takes the first tier whose patterns match the
 * table id. It then gates on the tier chance scaled by the config multiplier, draws a chip count
 * and picks each chip from that table. The decoded Settings is kept so the codec can write it back
 * out, and so roll() can fall back to its global weights.
 */
package com.synovio.mcdivers.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.MCDivers;
import com.synovio.mcdivers.registry.ModItems;
import com.synovio.mcdivers.stratagem.Stratagem;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Rolls stratagem chips into chest loot tables. Each table is matched
 * against the {@code tiers} in order (first match wins, otherwise
 * {@code default_tier}); each tier sets a chance, a chip cap, an optional
 * extra chip chance and its own weights. A stratagem's weight comes from the
 * tier's {@code weights}, else the global {@code weights}, else
 * {@code default_weight}. Weights are folded into cumulative tables once, so
 * each pick is one random draw and a binary search.
 */
public class StratagemChipLootModifier extends LootModifier {
    /**
     * Only stratagems with chips, in enum order. Index k of every cumulative table belongs to
     * CHIP_POOL.get(k), so roll() and pick() must both index this same list.
     */
    private static final List<Stratagem> CHIP_POOL = Arrays.stream(Stratagem.values())
            .filter(Stratagem::hasChip).toList();

    /**
     * A table group matched by id; a trailing {@code *} matches any id with
     * that prefix.
     */
    public record Tier(List<String> tables, float chance, int maxChips,
                       Optional<Float> extraChipChance, Map<String, Integer> weights) {
        /**
         * An absent tables list decodes as empty, and such a tier never matches, which suits
         * default_tier. An absent extra_chip_chance becomes Optional.empty, and roll() then uses
         * the global value.
         */
        public static final Codec<Tier> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.listOf().optionalFieldOf("tables", List.of()).forGetter(Tier::tables),
                Codec.FLOAT.fieldOf("chance").forGetter(Tier::chance),
                Codec.INT.fieldOf("max_chips").forGetter(Tier::maxChips),
                Codec.FLOAT.optionalFieldOf("extra_chip_chance").forGetter(Tier::extraChipChance),
                Codec.unboundedMap(Codec.STRING, Codec.INT)
                        .optionalFieldOf("weights", Map.of()).forGetter(Tier::weights)
        ).apply(i, Tier::new));

        boolean matches(String table) {
            for (String pattern : tables) {
                boolean hit = pattern.endsWith("*")
                        ? table.startsWith(pattern.substring(0, pattern.length() - 1))
                        : table.equals(pattern);
                if (hit) return true;
            }
            return false;
        }
    }

    public record Settings(int defaultWeight, Map<String, Integer> weights, float extraChipChance,
                           List<Tier> tiers, Tier defaultTier, List<String> exclude) {
        /**
         * Missing keys fall back to weight 5, extra chance 0.35 and empty lists. default_tier uses
         * fieldOf rather than optionalFieldOf, so decoding fails without it.
         */
        public static final MapCodec<Settings> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.optionalFieldOf("default_weight", 5).forGetter(Settings::defaultWeight),
                Codec.unboundedMap(Codec.STRING, Codec.INT)
                        .optionalFieldOf("weights", Map.of()).forGetter(Settings::weights),
                Codec.FLOAT.optionalFieldOf("extra_chip_chance", 0.35f).forGetter(Settings::extraChipChance),
                Tier.CODEC.listOf().optionalFieldOf("tiers", List.of()).forGetter(Settings::tiers),
                Tier.CODEC.fieldOf("default_tier").forGetter(Settings::defaultTier),
                Codec.STRING.listOf().optionalFieldOf("exclude", List.of()).forGetter(Settings::exclude)
        ).apply(i, Settings::new));
    }

    /**
     * codecStart reads the loot conditions, and the settings record is encoded back from the
     * instance field.
     */
    public static final MapCodec<StratagemChipLootModifier> CODEC = RecordCodecBuilder.mapCodec(i -> codecStart(i)
            .and(Settings.MAP_CODEC.forGetter(m -> m.settings))
            .apply(i, StratagemChipLootModifier::new));

    /** One tier with every weight folded in; {@code cumulative} ends at the total. */
    private record Roll(Tier tier, float chance, int maxChips, float extraChipChance, int[] cumulative) {
        /**
         * r lies in [0, total), and searching for r + 1 finds the first slot whose running sum
         * exceeds r. For weights 3, 0, 2 the table is [3, 3, 5]: r = 2 searches 3 and resolves to
         * index 0, while r = 3 searches 4, misses, and the insertion point gives index 2. doApply
         * only calls this after checking that total is above zero.
         */
        Stratagem pick(RandomSource random) {
            int total = cumulative[cumulative.length - 1];
            int r = random.nextInt(total);
            int found = Arrays.binarySearch(cumulative, r + 1);
            return CHIP_POOL.get(found >= 0 ? firstAt(found) : -found - 1);
        }

        /**
         * A zero weight repeats the previous running sum, and binarySearch may land on any equal
         * entry. Walking left to the first equal value returns the stratagem that actually added
         * the weight.
         */
        private int firstAt(int index) {
            while (index > 0 && cumulative[index - 1] == cumulative[index]) index--;
            return index;
        }
    }

    /**
     * Retained for codec output and for the weight fallbacks read in roll().
     */
    private final Settings settings;
    /**
     * Kept in configured tier order, so the first matching tier wins in doApply.
     */
    private final List<Roll> rolls;
    private final Roll defaultRoll;

    public StratagemChipLootModifier(LootItemCondition[] conditions, Settings settings) {
        super(conditions);
        // Must be set before the roll() calls below, because roll() reads settings.weights() and
        // the defaults.
        this.settings = settings;
        warnUnknown(settings.weights());
        this.rolls = settings.tiers().stream().map(this::roll).toList();
        this.defaultRoll = roll(settings.defaultTier());
    }

    /** Unknown weight ids are logged and ignored rather than failing. */
    private Roll roll(Tier tier) {
        // Each tier's own map is checked here; the global map is checked once in the constructor.
        warnUnknown(tier.weights());
        int[] cumulative = new int[CHIP_POOL.size()];
        int sum = 0;
        for (int k = 0; k < CHIP_POOL.size(); k++) {
            String id = CHIP_POOL.get(k).id();
            // Precedence is tier weight, then global weight, then default_weight. With default 5,
            // global {a:0} and tier {b:10}, a gets 0, b gets 10 and every other chip gets 5.
            int weight = tier.weights().getOrDefault(id,
                    settings.weights().getOrDefault(id, settings.defaultWeight()));
            // Negative weights count as zero, so the table never decreases and the search stays
            // valid.
            sum += Math.max(0, weight);
            cumulative[k] = sum;
        }
        // The extra chip chance is resolved once here, the tier value if present and otherwise the
        // global one.
        return new Roll(tier, tier.chance(), tier.maxChips(),
                tier.extraChipChance().orElse(settings.extraChipChance()), cumulative);
    }

    /**
     * Only logs. roll() iterates the pool rather than the map, so unknown ids are never read.
     */
    private static void warnUnknown(Map<String, Integer> weights) {
        for (String id : weights.keySet()) {
            Stratagem stratagem = Stratagem.byId(id);
            if (stratagem == null || !stratagem.hasChip()) {
                MCDivers.LOGGER.warn("stratagem_chips loot modifier: no stratagem chip with id '{}', ignored", id);
            }
        }
    }

    protected ObjectArrayList<ItemStack> doApply(
            ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Only chest loot tables roll chips.
        if (!context.getQueriedLootTableId().getPath().startsWith("chests/")) {
            return generatedLoot;
        }

        // Uses the full id, namespace included, while the chest check above looked only at the
        // path.
        String table = context.getQueriedLootTableId().toString();
        // Exclusion needs an exact id; the * prefix rule applies only to tier tables.
        if (settings.exclude().contains(table)) {
            return generatedLoot;
        }

        // Used when no tier matches.
        Roll roll = defaultRoll;
        for (Roll candidate : rolls) {
            if (candidate.tier().matches(table)) {
                roll = candidate;
                break;
            }
        }

        RandomSource random = context.getRandom();
        // The config multiplier scales the tier's chance, capped at 1.
        double chance = Math.min(1, roll.chance() * Config.CHIP_LOOT_MULTIPLIER.get());
        // No chips when max_chips is zero or below, when every weight is zero, or when the draw
        // fails. nextDouble is in [0, 1), so a chance of 1 always passes and 0 never does.
        if (roll.maxChips() <= 0 || roll.cumulative()[roll.cumulative().length - 1] <= 0
                || random.nextDouble() >= chance) {
            return generatedLoot;
        }

        // Each extra chip needs another success, up to the cap. With 0.35 and max 3, the odds are
        // 1 chip 0.65, 2 chips 0.2275 and 3 chips 0.1225.
        int count = 1;
        while (count < roll.maxChips() && random.nextFloat() < roll.extraChipChance()) {
            count++;
        }

        // Each chip is drawn independently, so duplicates can appear; each chip is added as its
        // own one-item stack.
        for (int i = 0; i < count; i++) {
            generatedLoot.add(new ItemStack(ModItems.chip(roll.pick(random))));
        }
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
