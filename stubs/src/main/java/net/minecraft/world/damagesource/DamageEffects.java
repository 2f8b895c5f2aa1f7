// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.damagesource;

import net.minecraft.util.StringRepresentable;

public enum DamageEffects implements StringRepresentable {
	HURT("hurt"),
	THORNS("thorns"),
	DROWNING("drowning"),
	BURNING("burning"),
	POKING("poking"),
	FREEZING("freezing");

	private final String id;

	DamageEffects(String id) {
		this.id = id;
	}

	@Override
	public String getSerializedName() {
		return id;
	}
}
