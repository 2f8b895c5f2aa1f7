// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/** The fluid in a block: its kind and amount (8 = a source). */
public final class FluidState {
	private final Fluid type;
	private final int amount;
	private final boolean source;

	FluidState(Fluid type, int amount, boolean source) {
		this.type = type;
		this.amount = amount;
		this.source = source;
	}

	public Fluid getType() {
		return type;
	}

	public boolean isEmpty() {
		return amount == 0;
	}

	public boolean isSource() {
		return source;
	}

	/** Height of the fluid surface within its block. */
	public float getOwnHeight() {
		return amount / 9.0F;
	}

	public float getHeight(BlockGetter level, BlockPos pos) {
		return level.getFluidState(pos.above()).getType().isSame(type) ? 1.0F : getOwnHeight();
	}

	public boolean is(Fluid fluid) {
		return type == fluid;
	}


	public float getExplosionResistance() {
		return type.getExplosionResistance();
	}

	@Override
	public String toString() {
		return type + "[amount=" + amount + "]";
	}
}
