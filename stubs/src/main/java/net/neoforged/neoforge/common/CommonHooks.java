// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.common;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;

/** Calls the host makes into NeoForge's additions. */
public final class CommonHooks {
	private CommonHooks() {
	}

	/** Runs the generated loot of a table through every global loot modifier, in order. */
	public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
		context.setQueriedLootTableId(lootTableId);
		for (IGlobalLootModifier modifier : LootModifierManager.getAllLootMods().values()) {
			generatedLoot = modifier.apply(generatedLoot, context);
		}
		return generatedLoot;
	}
}
