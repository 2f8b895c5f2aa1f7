// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.damagesource;

import net.minecraft.util.StringRepresentable;

public enum DeathMessageType implements StringRepresentable {
	DEFAULT("default"),
	FALL_VARIANTS("fall_variants"),
	INTENTIONAL_GAME_DESIGN("intentional_game_design");

	private final String id;

	DeathMessageType(String id) {
		this.id = id;
	}

	@Override
	public String getSerializedName() {
		return id;
	}
}
