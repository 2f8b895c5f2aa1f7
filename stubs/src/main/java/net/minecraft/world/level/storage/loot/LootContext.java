// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level.storage.loot;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** One loot roll: the level, a random source and (NeoForge) the id of the table being rolled. */
public class LootContext {
	private final LootParams params;
	private final RandomSource random;
	@Nullable
	private ResourceLocation queriedLootTableId;

	private LootContext(LootParams params, RandomSource random, @Nullable ResourceLocation queriedLootTableId) {
		this.params = params;
		this.random = random;
		this.queriedLootTableId = queriedLootTableId;
	}

	public RandomSource getRandom() {
		return random;
	}

	public void setQueriedLootTableId(ResourceLocation id) {
		if (queriedLootTableId == null) queriedLootTableId = id;
	}

	/** The table being rolled (neoforge:unknown_loot_table when none was set). */
	public ResourceLocation getQueriedLootTableId() {
		return queriedLootTableId == null ? ResourceLocation.fromNamespaceAndPath("neoforge", "unknown_loot_table") : queriedLootTableId;
	}

	public static class Builder {
		private final LootParams params;
		@Nullable
		private RandomSource random;
		@Nullable
		private ResourceLocation queriedLootTableId;

		public Builder(LootParams params) {
			this.params = params;
		}

		public Builder withOptionalRandomSeed(long seed) {
			if (seed != 0L) this.random = RandomSource.create(seed);
			return this;
		}

		/** The random source is the seeded one if given, else the level's. */
		public LootContext create(Optional<ResourceLocation> sequence) {
			// The sequence argument is ignored here, unlike the host, which then draws from the
			// level's random sequence of that id.
			return new LootContext(params, random != null ? random : params.getLevel().getRandom(), queriedLootTableId);
		}
	}
}
