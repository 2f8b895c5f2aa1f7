// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block: its properties and its states. States are numbered globally in creation order (Block.getId). */
public class Block extends BlockBehaviour {
	public static final int UPDATE_NEIGHBORS = 1;
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_INVISIBLE = 4;
	public static final int UPDATE_IMMEDIATE = 8;
	public static final int UPDATE_KNOWN_SHAPE = 16;
	public static final int UPDATE_SUPPRESS_DROPS = 32;
	public static final int UPDATE_MOVE_BY_PISTON = 64;
	public static final int UPDATE_NONE = 4;
	public static final int UPDATE_ALL = 3;
	public static final int UPDATE_ALL_IMMEDIATE = 11;

	private static final List<BlockState> STATE_IDS = new ArrayList<>();
	private static final java.util.Map<BlockState, Integer> IDS = new java.util.IdentityHashMap<>();

	static {
		// The vanilla blocks are made first, so air is state 0 as in the game.
		try {
			Class.forName(Blocks.class.getName(), true, Block.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	protected final StateDefinition<Block, BlockState> stateDefinition;
	private BlockState defaultBlockState;

	public Block(BlockBehaviour.Properties properties) {
		super(properties);
		StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
		createBlockStateDefinition(builder);
		this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
		// Each state gets its id here, in the order blocks are constructed, even if the block is
		// never registered; the game numbers states only for registered blocks, at bootstrap.
		synchronized (STATE_IDS) {
			for (BlockState state : stateDefinition.getPossibleStates()) {
				IDS.put(state, STATE_IDS.size());
				STATE_IDS.add(state);
			}
		}
		registerDefaultState(stateDefinition.any());
	}

	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
	}

	protected final void registerDefaultState(BlockState state) {
		this.defaultBlockState = state;
	}

	public final BlockState defaultBlockState() {
		return defaultBlockState;
	}

	public StateDefinition<Block, BlockState> getStateDefinition() {
		return stateDefinition;
	}

	public static int getId(@Nullable BlockState state) {
		if (state == null) return 0;
		synchronized (STATE_IDS) {
			return IDS.getOrDefault(state, 0);
		}
	}

	public static BlockState stateById(int id) {
		synchronized (STATE_IDS) {
			return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.AIR.defaultBlockState();
		}
	}

	/** The state a block item places; blocks override it to read the context (facing, ...). */
	@Nullable
	public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
		return defaultBlockState();
	}

	/** Placed by an entity (e.g. from an item); blocks override it to read the placer. */
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
	}

	/** A box in sixteenths of a block. */
	public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
		return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
	}

	/** Whether the shape covers the whole face of the block on that side. */
	public static boolean isFaceFull(VoxelShape shape, Direction face) {
		// A face counts as full only if a single box of the shape covers it alone. The game tests
		// the union of all boxes, so a face filled by two half boxes is full there but not in this
		// stub.
		for (AABB b : shape.toAabbs()) {
			boolean full = switch (face) {
				case UP -> b.maxY >= 1.0 && covers(b, 0, b.minY, 0, 1, 1, 1);
				case DOWN -> b.minY <= 0.0 && covers(b, 0, 0, 0, 1, b.maxY, 1);
				case NORTH -> b.minZ <= 0.0 && covers(b, 0, 0, 0, 1, 1, b.maxZ);
				case SOUTH -> b.maxZ >= 1.0 && covers(b, 0, 0, b.minZ, 1, 1, 1);
				case WEST -> b.minX <= 0.0 && covers(b, 0, 0, 0, b.maxX, 1, 1);
				case EAST -> b.maxX >= 1.0 && covers(b, b.minX, 0, 0, 1, 1, 1);
			};
			if (full) return true;
		}
		return false;
	}

	private static boolean covers(AABB b, double x1, double y1, double z1, double x2, double y2, double z2) {
		return b.minX <= x1 && b.minY <= y1 && b.minZ <= z1 && b.maxX >= x2 && b.maxY >= y2 && b.maxZ >= z2;
	}

	public String getDescriptionId() {
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
		return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
	}

	@Override
	public String toString() {
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
		return "Block{" + (id == null ? "unregistered" : id) + "}";
	}
}
