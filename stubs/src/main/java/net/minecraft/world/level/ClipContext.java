// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray from one point to another and which block and fluid shapes stop it. */
public class ClipContext {
	private final Vec3 from;
	private final Vec3 to;
	private final Block block;
	private final Fluid fluid;
	private final CollisionContext collisionContext;

	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
		this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
	}

	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext context) {
		this.from = from;
		this.to = to;
		this.block = block;
		this.fluid = fluid;
		this.collisionContext = context;
	}

	public Vec3 getFrom() {
		return from;
	}

	public Vec3 getTo() {
		return to;
	}

	public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
		return block.get(state, level, pos, collisionContext);
	}

	public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
		return fluid.canPick(state) ? Shapes.box(0.0, 0.0, 0.0, 1.0, state.getHeight(level, pos), 1.0) : Shapes.empty();
	}

	public enum Block {
		COLLIDER,
		OUTLINE,
		VISUAL,
		FALLDAMAGE_RESETTING;

		public VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
			return switch (this) {
				// FALLDAMAGE_RESETTING takes the collision shape and VISUAL (below) the outline
				// here, unlike the game, which tests the fall-damage-resetting tag and uses the
				// visual shape.
				case COLLIDER, FALLDAMAGE_RESETTING -> state.getCollisionShape(level, pos, context);
				case OUTLINE, VISUAL -> state.getShape(level, pos, context);
			};
		}
	}

	public enum Fluid {
		NONE,
		SOURCE_ONLY,
		ANY,
		WATER;

		public boolean canPick(FluidState state) {
			return switch (this) {
				case NONE -> false;
				case SOURCE_ONLY -> state.isSource();
				case ANY -> !state.isEmpty();
				// The game tests the water fluid tag here, which also takes flowing water.
				case WATER -> state.is(net.minecraft.world.level.material.Fluids.WATER);
			};
		}
	}
}
