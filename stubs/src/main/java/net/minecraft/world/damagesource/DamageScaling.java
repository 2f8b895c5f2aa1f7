// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.damagesource;

import net.minecraft.util.StringRepresentable;

public enum DamageScaling implements StringRepresentable {
	NEVER("never"),
	WHEN_CAUSED_BY_LIVING_NON_PLAYER("when_caused_by_living_non_player"),
	ALWAYS("always");

	private final String id;

	DamageScaling(String id) {
		this.id = id;
	}

	@Override
	public String getSerializedName() {
		return id;
	}
}
