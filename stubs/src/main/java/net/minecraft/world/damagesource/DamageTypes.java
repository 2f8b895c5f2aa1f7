// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The vanilla damage types (in the game they come from its built-in data pack). */
public interface DamageTypes {
	ResourceKey<DamageType> IN_FIRE = key("in_fire");
	ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
	ResourceKey<DamageType> ON_FIRE = key("on_fire");
	ResourceKey<DamageType> LAVA = key("lava");
	ResourceKey<DamageType> HOT_FLOOR = key("hot_floor");
	ResourceKey<DamageType> IN_WALL = key("in_wall");
	ResourceKey<DamageType> CRAMMING = key("cramming");
	ResourceKey<DamageType> DROWN = key("drown");
	ResourceKey<DamageType> STARVE = key("starve");
	ResourceKey<DamageType> CACTUS = key("cactus");
	ResourceKey<DamageType> FALL = key("fall");
	ResourceKey<DamageType> FLY_INTO_WALL = key("fly_into_wall");
	ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
	ResourceKey<DamageType> GENERIC = key("generic");
	ResourceKey<DamageType> MAGIC = key("magic");
	ResourceKey<DamageType> WITHER = key("wither");
	ResourceKey<DamageType> DRAGON_BREATH = key("dragon_breath");
	ResourceKey<DamageType> FREEZE = key("freeze");
	ResourceKey<DamageType> FALLING_BLOCK = key("falling_block");
	ResourceKey<DamageType> STING = key("sting");
	ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
	ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = key("mob_attack_no_aggro");
	ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
	ResourceKey<DamageType> ARROW = key("arrow");
	ResourceKey<DamageType> TRIDENT = key("trident");
	ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
	ResourceKey<DamageType> FIREBALL = key("fireball");
	ResourceKey<DamageType> THROWN = key("thrown");
	ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
	ResourceKey<DamageType> THORNS = key("thorns");
	ResourceKey<DamageType> EXPLOSION = key("explosion");
	ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
	ResourceKey<DamageType> SONIC_BOOM = key("sonic_boom");
	ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");

	private static ResourceKey<DamageType> key(String name) {
		return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
	}

	/** The vanilla entries, as the game's data pack defines them. */
	static Map<ResourceKey<DamageType>, DamageType> vanilla() {
		Map<ResourceKey<DamageType>, DamageType> m = new LinkedHashMap<>();
		m.put(IN_FIRE, new DamageType("inFire", 0.1F, DamageEffects.BURNING));
		m.put(LIGHTNING_BOLT, new DamageType("lightningBolt", 0.1F));
		m.put(ON_FIRE, new DamageType("onFire", 0.0F, DamageEffects.BURNING));
		m.put(LAVA, new DamageType("lava", 0.1F, DamageEffects.BURNING));
		m.put(HOT_FLOOR, new DamageType("hotFloor", 0.1F, DamageEffects.BURNING));
		m.put(IN_WALL, new DamageType("inWall", 0.0F));
		m.put(CRAMMING, new DamageType("cramming", 0.0F));
		m.put(DROWN, new DamageType("drown", 0.0F, DamageEffects.DROWNING));
		m.put(STARVE, new DamageType("starve", 0.0F));
		m.put(CACTUS, new DamageType("cactus", 0.1F, DamageEffects.POKING));
		m.put(FALL, new DamageType("fall", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F, DamageEffects.HURT, DeathMessageType.FALL_VARIANTS));
		m.put(FLY_INTO_WALL, new DamageType("flyIntoWall", 0.0F));
		m.put(FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0F));
		m.put(GENERIC, new DamageType("generic", 0.0F));
		m.put(MAGIC, new DamageType("magic", 0.0F));
		m.put(WITHER, new DamageType("wither", 0.0F));
		m.put(DRAGON_BREATH, new DamageType("dragonBreath", 0.0F));
		m.put(FREEZE, new DamageType("freeze", 0.0F, DamageEffects.FREEZING));
		m.put(FALLING_BLOCK, new DamageType("fallingBlock", 0.1F));
		m.put(STING, new DamageType("sting", 0.1F));
		m.put(MOB_ATTACK, new DamageType("mob", 0.1F));
		m.put(MOB_ATTACK_NO_AGGRO, new DamageType("mob", 0.1F));
		m.put(PLAYER_ATTACK, new DamageType("player", 0.1F));
		m.put(ARROW, new DamageType("arrow", 0.1F));
		m.put(TRIDENT, new DamageType("trident", 0.1F));
		m.put(MOB_PROJECTILE, new DamageType("mob", 0.1F));
		m.put(FIREBALL, new DamageType("fireball", 0.1F, DamageEffects.BURNING));
		m.put(THROWN, new DamageType("thrown", 0.1F));
		m.put(INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
		m.put(THORNS, new DamageType("thorns", 0.1F, DamageEffects.THORNS));
		m.put(EXPLOSION, new DamageType("explosion", DamageScaling.ALWAYS, 0.1F));
		m.put(PLAYER_EXPLOSION, new DamageType("explosion.player", DamageScaling.ALWAYS, 0.1F));
		m.put(SONIC_BOOM, new DamageType("sonic_boom", DamageScaling.ALWAYS, 0.0F));
		m.put(GENERIC_KILL, new DamageType("genericKill", 0.0F));
		return m;
	}
}
