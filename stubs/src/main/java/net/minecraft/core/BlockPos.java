// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** A block position; MutableBlockPos is the reusable one. */
public class BlockPos extends Vec3i {
	public static final BlockPos ZERO = new BlockPos(0, 0, 0);
	private static final int XZ_BITS = 26;
	private static final int Y_BITS = 12;

	public BlockPos(int x, int y, int z) {
		super(x, y, z);
	}

	public BlockPos(Vec3i v) {
		this(v.getX(), v.getY(), v.getZ());
	}

	public static BlockPos containing(double x, double y, double z) {
		return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
	}

	public static BlockPos containing(net.minecraft.core.Position p) {
		return containing(p.x(), p.y(), p.z());
	}

	public long asLong() {
		return asLong(getX(), getY(), getZ());
	}

	public static long asLong(int x, int y, int z) {
		long mask = (1L << XZ_BITS) - 1;
		return ((long) x & mask) << (XZ_BITS + Y_BITS) | ((long) z & mask) << Y_BITS | ((long) y & ((1L << Y_BITS) - 1));
	}

	@Override
	public BlockPos offset(int dx, int dy, int dz) {
		// With all deltas zero this returns the same object, so a MutableBlockPos gets itself
		// back, still mutable; the game's MutableBlockPos overrides offset to return an immutable
		// copy.
		return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
	}

	@Override
	public BlockPos relative(Direction direction, int distance) {
		return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
	}

	public BlockPos relative(Direction direction) {
		return relative(direction, 1);
	}

	@Override
	public BlockPos above() { return relative(Direction.UP, 1); }

	public BlockPos above(int n) { return relative(Direction.UP, n); }

	@Override
	public BlockPos below() { return relative(Direction.DOWN, 1); }

	public BlockPos below(int n) { return relative(Direction.DOWN, n); }

	public BlockPos east() { return relative(Direction.EAST, 1); }

	public Vec3 getCenter() {
		return Vec3.atCenterOf(this);
	}

	public BlockPos immutable() {
		return this;
	}

	public MutableBlockPos mutable() {
		return new MutableBlockPos(getX(), getY(), getZ());
	}

	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() {
			this(0, 0, 0);
		}

		public MutableBlockPos(int x, int y, int z) {
			super(x, y, z);
		}

		public MutableBlockPos set(int x, int y, int z) {
			setX(x);
			setY(y);
			setZ(z);
			return this;
		}

		public MutableBlockPos move(int dx, int dy, int dz) {
			return set(getX() + dx, getY() + dy, getZ() + dz);
		}

		@Override
		public MutableBlockPos setX(int x) { super.setX(x); return this; }

		@Override
		public MutableBlockPos setY(int y) { super.setY(y); return this; }

		@Override
		public MutableBlockPos setZ(int z) { super.setZ(z); return this; }

		@Override
		public BlockPos immutable() {
			return new BlockPos(this);
		}
	}
}
