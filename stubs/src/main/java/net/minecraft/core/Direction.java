// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;

/** The six block faces. */
public enum Direction implements StringRepresentable {
	DOWN(1, "down", Axis.Y, new Vec3i(0, -1, 0)),
	UP(0, "up", Axis.Y, new Vec3i(0, 1, 0)),
	NORTH(3, "north", Axis.Z, new Vec3i(0, 0, -1)),
	SOUTH(2, "south", Axis.Z, new Vec3i(0, 0, 1)),
	WEST(5, "west", Axis.X, new Vec3i(-1, 0, 0)),
	EAST(4, "east", Axis.X, new Vec3i(1, 0, 0));

	/** By horizontal index: yaw 0 (south), 90 (west), 180 (north), 270 (east). */
	private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

	private final int oppositeIndex;
	private final String name;
	private final Axis axis;
	private final Vec3i normal;

	Direction(int oppositeIndex, String name, Axis axis, Vec3i normal) {
		this.oppositeIndex = oppositeIndex;
		this.name = name;
		this.axis = axis;
		this.normal = normal;
	}

	public Direction getOpposite() { return values()[oppositeIndex]; }

	public Vec3i getNormal() { return normal; }

	public int getStepX() { return normal.getX(); }

	public int getStepY() { return normal.getY(); }

	public int getStepZ() { return normal.getZ(); }

	@Override
	public String getSerializedName() { return name; }

	public Direction getClockWise() {
		return switch (this) {
			case NORTH -> EAST;
			case EAST -> SOUTH;
			case SOUTH -> WEST;
			case WEST -> NORTH;
			default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
		};
	}

	/** The horizontal direction a yaw (degrees) faces. */
	public static Direction fromYRot(double yRot) {
		return BY_2D[Mth.floor(yRot / 90.0 + 0.5) & 3];
	}

	/** The direction closest to the vector. */
	public static Direction getNearest(double x, double y, double z) {
		Direction best = NORTH;
		// For a zero vector every dot product is 0, which beats this negative-infinity start at
		// DOWN, so DOWN is returned; the game starts from Float.MIN_VALUE and so returns NORTH.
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

	@Override
	public String toString() {
		return name;
	}

	public enum Axis implements StringRepresentable {
		X("x"),
		Y("y"),
		Z("z");

		private final String name;

		Axis(String name) {
			this.name = name;
		}

		@Override
		public String getSerializedName() { return name; }

		public int choose(int x, int y, int z) {
			return this == X ? x : this == Y ? y : z;
		}

		public double choose(double x, double y, double z) {
			return this == X ? x : this == Y ? y : z;
		}
	}
}
