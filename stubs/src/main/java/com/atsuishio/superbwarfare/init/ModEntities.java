// Stand-in of the Superb Warfare mod for the project's tests and start.
package com.atsuishio.superbwarfare.init;

import com.atsuishio.superbwarfare.Mod;
import com.atsuishio.superbwarfare.entity.vehicle.Lav150Entity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Superb Warfare's vehicles, of which the stand-in has one. */
public final class ModEntities {
	private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, Mod.MODID);

	public static final Supplier<EntityType<Lav150Entity>> LAV_150 = ENTITIES.register("lav_150",
			() -> EntityType.Builder.<Lav150Entity>of(Lav150Entity::new, MobCategory.MISC).sized(2.8F, 3.1F).build("lav_150"));

	private ModEntities() {}

	public static void register(IEventBus modBus) {
		ENTITIES.register(modBus);
	}
}
