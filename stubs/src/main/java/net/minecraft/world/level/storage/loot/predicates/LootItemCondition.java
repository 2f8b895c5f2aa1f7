// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.storage.loot.LootContext;

/** A condition on a loot roll, read from JSON by its "condition" type. */
public interface LootItemCondition extends Predicate<LootContext> {
	/** The type id the condition is written with. */
	String conditionType();

	Codec<LootItemCondition> DIRECT_CODEC = Codec.STRING.dispatch("condition", LootItemCondition::conditionType, LootItemCondition::codecOf);

	/** The codec of a condition type; the stand-in knows no condition types (the mod's modifier lists none), so null. */
	private static MapCodec<? extends LootItemCondition> codecOf(String type) {
		return null;
	}
}
