package com.synovio.mcdivers.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A flag on a tall pole, one block per {@link FlagDesign}. The block is the foot of the pole; the
 * pole and the cloth are drawn by its block entity. FACING is the way the cloth streams in the
 * fixed wind modes.
 */
public class FlagBlock extends BaseEntityBlock {
    /**
     * Saves the design by its serialized name, the design id, next to the usual block properties.
     */
    public static final MapCodec<FlagBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            StringRepresentable.fromEnum(FlagDesign::values).fieldOf("design").forGetter(FlagBlock::design),
            propertiesCodec()).apply(instance, FlagBlock::new));

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * The wind mode lives in the block state, so it is saved with the block and needs no data in
     * the block entity.
     */
    public static final EnumProperty<FlagWindMode> WIND = EnumProperty.create("wind", FlagWindMode.class);

    /** The foot of the pole, a post in the middle of the block. */
    private static final VoxelShape SHAPE = Block.box(6.0, 0.0, 6.0, 10.0, 16.0, 10.0);

    /**
     * Fixed per block: each design is its own block, so the design is never part of the state.
     */
    private final FlagDesign design;

    public FlagBlock(FlagDesign design, Properties properties) {
        super(properties);
        this.design = design;
        // Placement sets only FACING, so every newly placed flag starts in AUTO wind.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(WIND, FlagWindMode.AUTO));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public FlagDesign design() {
        return design;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WIND);
    }

    /**
     * The cloth streams to the placer's right, so they see its face with the pole on the left,
     * the way a flag is shown.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Example: placed while looking north, the state faces east.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getClockWise());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same post for every state; the pole above and the cloth have no shape, so they
        // neither collide nor can be targeted.
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FlagBlockEntity(pos, state);
    }
}
