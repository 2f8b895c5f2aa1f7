// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** A sound id; variable-range sounds are heard to 16 blocks per unit of volume above 1. */
public final class SoundEvent {
	private final ResourceLocation location;
	/**
	 * Always empty here, unlike the host's fixed-range events.
	 */
	private final Optional<Float> fixedRange;

	private SoundEvent(ResourceLocation location, Optional<Float> fixedRange) {
		this.location = location;
		this.fixedRange = fixedRange;
	}

	public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
		return new SoundEvent(location, Optional.empty());
	}

	public ResourceLocation getLocation() {
		return location;
	}

	@Override
	public String toString() {
		return "SoundEvent[" + location + "]";
	}
}
