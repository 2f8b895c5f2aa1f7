package com.synovio.mcdivers.block;

import com.synovio.mcdivers.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** The flag block's entity: it holds nothing, and is there so the pole and the cloth can be drawn. */
public class FlagBlockEntity extends BlockEntity {
    /** The pole's top (8.125 blocks up) with its finial, in blocks above the block's base. */
    private static final double TOP = 8.5;
    /** Room around the cloth for its swing and the pole's thickness, in blocks. */
    private static final double SLACK = 0.5;

    public FlagBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.FLAG_ENTITY.get(), pos, state);
    }

    /**
     * What must be in view for the flag to be drawn: the pole, and the cloth out to its length in
     * every direction, since the AUTO wind turns it all the way round.
     */
    public AABB renderBounds() {
        // A block that is no longer a flag gets only the slack. For Super Earth the reach is 3.57
        // + 0.5 = 4.07 blocks.
        double reach = (getBlockState().getBlock() instanceof FlagBlock flag ? flag.design().length() : 0.0) + SLACK;
        BlockPos pos = getBlockPos();
        // Centred on the block's middle, from its base up to TOP: 8.14 by 8.5 by 8.14 blocks for
        // Super Earth.
        return new AABB(pos.getX() + 0.5 - reach, pos.getY(), pos.getZ() + 0.5 - reach,
                pos.getX() + 0.5 + reach, pos.getY() + TOP, pos.getZ() + 0.5 + reach);
    }
}
