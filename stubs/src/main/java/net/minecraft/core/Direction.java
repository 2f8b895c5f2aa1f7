// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.joml.Vector3f;

/** The six block faces. */
public enum Direction implements StringRepresentable {
	DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, new Vec3i(0, -1, 0)),
	UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, new Vec3i(0, 1, 0)),
	NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, new Vec3i(0, 0, -1)),
	SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, new Vec3i(0, 0, 1)),
	WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, new Vec3i(-1, 0, 0)),
	EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, new Vec3i(1, 0, 0));

	private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

	private final int data3d;
	private final int oppositeIndex;
	private final int data2d;
	private final String name;
	private final AxisDirection axisDirection;
	private final Axis axis;
	private final Vec3i normal;

	Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis, Vec3i normal) {
		this.data3d = data3d;
		this.oppositeIndex = oppositeIndex;
		this.data2d = data2d;
		this.name = name;
		this.axisDirection = axisDirection;
		this.axis = axis;
		this.normal = normal;
	}

	public int get3DDataValue() { return data3d; }

	public int get2DDataValue() { return data2d; }

	public AxisDirection getAxisDirection() { return axisDirection; }

	public Axis getAxis() { return axis; }

	public Direction getOpposite() { return values()[oppositeIndex]; }

	public Vec3i getNormal() { return normal; }

	public int getStepX() { return normal.getX(); }

	public int getStepY() { return normal.getY(); }

	public int getStepZ() { return normal.getZ(); }

	public Vector3f step() {
		return new Vector3f(getStepX(), getStepY(), getStepZ());
	}

	public String getName() { return name; }

	@Override
	public String getSerializedName() { return name; }

	/** Yaw in degrees of a horizontal direction (south = 0, west = 90). */
	public float toYRot() {
		return (data2d & 3) * 90;
	}

	public Direction getClockWise() {
		return switch (this) {
			case NORTH -> EAST;
			case EAST -> SOUTH;
			case SOUTH -> WEST;
			case WEST -> NORTH;
			default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
		};
	}

	public Direction getCounterClockWise() {
		return getClockWise().getOpposite();
	}

	public static Direction from3DDataValue(int value) {
		return values()[Mth.abs(value % 6)];
	}

	public static Direction from2DDataValue(int value) {
		return BY_2D[Mth.abs(value % 4)];
	}

	public static Direction fromYRot(double yRot) {
		return from2DDataValue(Mth.floor(yRot / 90.0 + 0.5) & 3);
	}

	public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) {
		for (Direction d : values()) {
			if (d.axis == axis && d.axisDirection == direction) return d;
		}
		throw new IllegalArgumentException(axis + " " + direction);
	}

	public static Direction get(AxisDirection direction, Axis axis) {
		return fromAxisAndDirection(axis, direction);
	}

	/** The direction closest to the vector. */
	public static Direction getNearest(double x, double y, double z) {
		Direction best = NORTH;
		double bestDot = Double.NEGATIVE_INFINITY;
		for (Direction d : values()) {
			double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
			if (dot > bestDot) {
				bestDot = dot;
				best = d;
			}
		}
		return best;
	}

	public static Direction getNearest(Vec3 v) {
		return getNearest(v.x, v.y, v.z);
	}

	public static Direction byName(String name) {
		for (Direction d : values()) {
			if (d.name.equals(name)) return d;
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}

	public enum AxisDirection {
		POSITIVE(1),
		NEGATIVE(-1);

		private final int step;

		AxisDirection(int step) {
			this.step = step;
		}

		public int getStep() { return step; }

		public AxisDirection opposite() {
			return this == POSITIVE ? NEGATIVE : POSITIVE;
		}
	}

	public enum Axis implements StringRepresentable, Predicate<Direction> {
		X("x"),
		Y("y"),
		Z("z");

		private final String name;

		Axis(String name) {
			this.name = name;
		}

		public boolean isVertical() { return this == Y; }

		public boolean isHorizontal() { return this != Y; }

		public String getName() { return name; }

		@Override
		public String getSerializedName() { return name; }

		public int choose(int x, int y, int z) {
			return this == X ? x : this == Y ? y : z;
		}

		public double choose(double x, double y, double z) {
			return this == X ? x : this == Y ? y : z;
		}

		public Plane getPlane() {
			return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL;
		}

		@Override
		public boolean test(Direction d) {
			return d != null && d.getAxis() == this;
		}
	}

	public enum Plane implements Iterable<Direction>, Predicate<Direction> {
		HORIZONTAL(NORTH, EAST, SOUTH, WEST),
		VERTICAL(UP, DOWN);

		private final List<Direction> faces;

		Plane(Direction... faces) {
			this.faces = List.of(faces);
		}

		@Override
		public Iterator<Direction> iterator() {
			return faces.iterator();
		}

		@Override
		public boolean test(Direction d) {
			return d != null && faces.contains(d);
		}

		public Direction[] faces() {
			return faces.toArray(new Direction[0]);
		}
	}

}
