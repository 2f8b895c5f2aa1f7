// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import java.util.Iterator;
import java.util.NoSuchElementException;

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

	public static BlockPos of(long packed) {
		return new BlockPos(getX(packed), getY(packed), getZ(packed));
	}

	public static int getX(long packed) {
		return (int) (packed << (64 - XZ_BITS - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
	}

	public static int getY(long packed) {
		return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
	}

	public static int getZ(long packed) {
		return (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
	}

	@Override
	public BlockPos offset(int dx, int dy, int dz) {
		return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
	}

	@Override
	public BlockPos offset(Vec3i o) {
		return offset(o.getX(), o.getY(), o.getZ());
	}

	public BlockPos subtract(Vec3i o) {
		return offset(-o.getX(), -o.getY(), -o.getZ());
	}

	@Override
	public BlockPos multiply(int scale) {
		return new BlockPos(getX() * scale, getY() * scale, getZ() * scale);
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

	public BlockPos north() { return relative(Direction.NORTH, 1); }

	public BlockPos south() { return relative(Direction.SOUTH, 1); }

	public BlockPos east() { return relative(Direction.EAST, 1); }

	public BlockPos west() { return relative(Direction.WEST, 1); }

	public BlockPos atY(int y) {
		return new BlockPos(getX(), y, getZ());
	}

	public Vec3 getCenter() {
		return Vec3.atCenterOf(this);
	}

	public Vec3 getBottomCenter() {
		return Vec3.atBottomCenterOf(this);
	}

	public BlockPos immutable() {
		return this;
	}

	public MutableBlockPos mutable() {
		return new MutableBlockPos(getX(), getY(), getZ());
	}

	/** Every position in the box between the two corners (inclusive); the positions handed out are one mutable cursor. */
	public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
		int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
		int x1 = Math.max(a.getX(), b.getX()), y1 = Math.max(a.getY(), b.getY()), z1 = Math.max(a.getZ(), b.getZ());
		return () -> new Iterator<>() {
			private final MutableBlockPos cursor = new MutableBlockPos();
			private int x = x0, y = y0, z = z0;
			private boolean done;

			@Override
			public boolean hasNext() {
				return !done;
			}

			@Override
			public BlockPos next() {
				if (done) throw new NoSuchElementException();
				cursor.set(x, y, z);
				if (++x > x1) {
					x = x0;
					if (++y > y1) {
						y = y0;
						if (++z > z1) done = true;
					}
				}
				return cursor;
			}
		};
	}

	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() {
			this(0, 0, 0);
		}

		public MutableBlockPos(int x, int y, int z) {
			super(x, y, z);
		}

		public MutableBlockPos(double x, double y, double z) {
			this(Mth.floor(x), Mth.floor(y), Mth.floor(z));
		}

		public MutableBlockPos set(int x, int y, int z) {
			setX(x);
			setY(y);
			setZ(z);
			return this;
		}

		public MutableBlockPos set(double x, double y, double z) {
			return set(Mth.floor(x), Mth.floor(y), Mth.floor(z));
		}

		public MutableBlockPos set(Vec3i v) {
			return set(v.getX(), v.getY(), v.getZ());
		}

		public MutableBlockPos setWithOffset(Vec3i v, Direction d) {
			return set(v.getX() + d.getStepX(), v.getY() + d.getStepY(), v.getZ() + d.getStepZ());
		}

		public MutableBlockPos move(Direction d) {
			return move(d, 1);
		}

		public MutableBlockPos move(Direction d, int n) {
			return set(getX() + d.getStepX() * n, getY() + d.getStepY() * n, getZ() + d.getStepZ() * n);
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
