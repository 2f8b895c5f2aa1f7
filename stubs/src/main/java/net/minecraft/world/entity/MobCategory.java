// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity;

public enum MobCategory {
	MONSTER("monster", 128),
	CREATURE("creature", 128),
	AMBIENT("ambient", 128),
	AXOLOTLS("axolotls", 128),
	UNDERGROUND_WATER_CREATURE("underground_water_creature", 128),
	WATER_CREATURE("water_creature", 128),
	WATER_AMBIENT("water_ambient", 64),
	MISC("misc", 128);

	private final String name;
	/**
	 * Only the despawn distance is kept; the game's enum holds more.
	 */
	private final int despawnDistance;

	MobCategory(String name, int despawnDistance) {
		this.name = name;
		this.despawnDistance = despawnDistance;
	}

	public int getDespawnDistance() {
		return despawnDistance;
	}
}
