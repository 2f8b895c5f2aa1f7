// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with one combination of its property values. */
public class BlockState extends StateHolder<Block, BlockState> {
	public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
		super(owner, values);
	}

	public Block getBlock() {
		return owner;
	}

	public Holder<Block> getBlockHolder() {
		return net.minecraft.core.registries.BuiltInRegistries.BLOCK.wrapAsHolder(owner);
	}

	public boolean is(Block block) {
		return owner == block;
	}

	public boolean is(TagKey<Block> tag) {
		return getBlockHolder().is(tag);
	}

	public boolean isAir() {
		return owner.properties().isAir;
	}

	public FluidState getFluidState() {
		return ((BlockBehaviour) owner).getFluidState(this);
	}

	public VoxelShape getShape(BlockGetter level, BlockPos pos) {
		return getShape(level, pos, CollisionContext.empty());
	}

	public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
		return ((BlockBehaviour) owner).getShape(this, level, pos, context);
	}

	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
		return getCollisionShape(level, pos, CollisionContext.empty());
	}

	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
		return ((BlockBehaviour) owner).getCollisionShape(this, level, pos, context);
	}

	/** Whether an entity can stand on top of this block (a full top face). */
	public boolean entityCanStandOn(BlockGetter level, BlockPos pos, Entity entity) {
		return Block.isFaceFull(getCollisionShape(level, pos, CollisionContext.of(entity)), net.minecraft.core.Direction.UP);
	}

	public RenderShape getRenderShape() {
		return ((BlockBehaviour) owner).getRenderShape(this);
	}

	public MapColor getMapColor(BlockGetter level, BlockPos pos) {
		return owner.properties().mapColor.apply(this);
	}

	public int getLightEmission() {
		return owner.properties().lightEmission.applyAsInt(this);
	}

	public float getExplosionResistance(BlockGetter level, BlockPos pos, Explosion explosion) {
		return owner.getExplosionResistance();
	}

	public boolean canOcclude() {
		return owner.properties().canOcclude;
	}

	/** Solid for heightmaps and movement: the block has collision and is not air. */
	public boolean blocksMotion() {
		// Counts any block with collision that is not air, unlike Minecraft, which judges by the
		// size of the collision shape and excludes a few blocks such as cobweb.
		return owner.properties().hasCollision && !isAir();
	}

	public void onPlace(net.minecraft.world.level.Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		((BlockBehaviour) owner).onPlace(this, level, pos, oldState, movedByPiston);
	}

	public void onRemove(net.minecraft.world.level.Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		((BlockBehaviour) owner).onRemove(this, level, pos, newState, movedByPiston);
	}

	public net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
			net.minecraft.world.phys.BlockHitResult hit) {
		return ((BlockBehaviour) owner).useWithoutItem(this, level, hit.getBlockPos(), player, hit);
	}

}
