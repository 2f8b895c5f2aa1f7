// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** Where a block item puts its block: against the clicked face. */
public class BlockPlaceContext extends UseOnContext {
	private final BlockPos relativePos;

	public BlockPlaceContext(UseOnContext context) {
		super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
		this.relativePos = context.getClickedPos().relative(context.getClickedFace());
	}

	@Override
	public BlockPos getClickedPos() {
		return relativePos;
	}

	/** Only into air. */
	public boolean canPlace() {
		// Air only; the game also allows replaceable blocks.
		return getLevel().getBlockState(relativePos).isAir();
	}
}
