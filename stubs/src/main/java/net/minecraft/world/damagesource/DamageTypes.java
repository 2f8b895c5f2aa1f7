// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The vanilla damage types the host's damage sources and checks use (in the game they come from its built-in data pack). */
public interface DamageTypes {
	ResourceKey<DamageType> IN_FIRE = key("in_fire");
	ResourceKey<DamageType> ON_FIRE = key("on_fire");
	ResourceKey<DamageType> LAVA = key("lava");
	ResourceKey<DamageType> FALL = key("fall");
	ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
	ResourceKey<DamageType> GENERIC = key("generic");
	ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
	ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
	ResourceKey<DamageType> TRIDENT = key("trident");
	ResourceKey<DamageType> EXPLOSION = key("explosion");
	ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
	ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");

	private static ResourceKey<DamageType> key(String name) {
		return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
	}

	/** The vanilla entries, as the game's data pack defines them. */
	static Map<ResourceKey<DamageType>, DamageType> vanilla() {
		// The host has no such map and registers these entries through a bootstrap context of its
		// damage type registry.
		Map<ResourceKey<DamageType>, DamageType> m = new LinkedHashMap<>();
		m.put(IN_FIRE, new DamageType("inFire", 0.1F, DamageEffects.BURNING));
		m.put(ON_FIRE, new DamageType("onFire", 0.0F, DamageEffects.BURNING));
		m.put(LAVA, new DamageType("lava", 0.1F, DamageEffects.BURNING));
		m.put(FALL, new DamageType("fall", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F, DamageEffects.HURT, DeathMessageType.FALL_VARIANTS));
		m.put(FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0F));
		m.put(GENERIC, new DamageType("generic", 0.0F));
		m.put(MOB_ATTACK, new DamageType("mob", 0.1F));
		m.put(PLAYER_ATTACK, new DamageType("player", 0.1F));
		m.put(TRIDENT, new DamageType("trident", 0.1F));
		m.put(EXPLOSION, new DamageType("explosion", DamageScaling.ALWAYS, 0.1F));
		m.put(PLAYER_EXPLOSION, new DamageType("explosion.player", DamageScaling.ALWAYS, 0.1F));
		m.put(GENERIC_KILL, new DamageType("genericKill", 0.0F));
		return m;
	}
}
