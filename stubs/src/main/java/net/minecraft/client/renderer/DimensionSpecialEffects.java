// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer;

import net.minecraft.world.level.dimension.DimensionType;

/** How a dimension's sky and light look; the stand-in keeps whether faces are lit evenly from every side. */
public class DimensionSpecialEffects {
	private static final DimensionSpecialEffects OVERWORLD = new DimensionSpecialEffects(false);
	private static final DimensionSpecialEffects NETHER = new DimensionSpecialEffects(true);

	private final boolean constantAmbientLight;

	public DimensionSpecialEffects(boolean constantAmbientLight) {
		this.constantAmbientLight = constantAmbientLight;
	}

	public static DimensionSpecialEffects forType(DimensionType type) {
		return type == DimensionType.NETHER ? NETHER : OVERWORLD;
	}

	/** Whether faces are lit the same from every side (the nether), instead of by the sun's direction. */
	public boolean constantAmbientLight() {
		return constantAmbientLight;
	}
}
