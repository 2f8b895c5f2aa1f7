// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level.material;

/** A fluid kind: empty, water or lava. */
public class Fluid {
	private final String name;
	private final float explosionResistance;
	private final FluidState source;

	protected Fluid(String name, float explosionResistance, boolean empty) {
		this.name = name;
		this.explosionResistance = explosionResistance;
		this.source = new FluidState(this, empty ? 0 : 8, !empty);
	}

	public FluidState defaultFluidState() {
		return source;
	}

	public boolean isSame(Fluid other) {
		return other == this;
	}

	public float getExplosionResistance() {
		return explosionResistance;
	}

	@Override
	public String toString() {
		return "minecraft:" + name;
	}
}
