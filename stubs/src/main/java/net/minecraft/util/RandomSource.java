// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.util;

import java.util.concurrent.ThreadLocalRandom;

/** A random number source; create(seed) gives a reproducible one. */
public interface RandomSource {
	static RandomSource create() {
		return create(ThreadLocalRandom.current().nextLong());
	}

	static RandomSource create(long seed) {
		return new SeededRandom(seed);
	}

	void setSeed(long seed);

	int nextInt(int bound);

	default int nextIntBetweenInclusive(int min, int max) {
		return nextInt(max - min + 1) + min;
	}

	long nextLong();

	boolean nextBoolean();

	float nextFloat();

	double nextDouble();

	double nextGaussian();

	/** The 48-bit linear congruential generator of java.util.Random (the host's legacy source). */
	final class SeededRandom implements RandomSource {
		private static final long MULTIPLIER = 0x5DEECE66DL;
		private static final long MASK = (1L << 48) - 1;
		private long seed;
		private double nextGaussian;
		private boolean haveNextGaussian;

		public SeededRandom(long seed) {
			setSeed(seed);
		}

		@Override
		public void setSeed(long seed) {
			this.seed = (seed ^ MULTIPLIER) & MASK;
			this.haveNextGaussian = false;
		}

		/**
		 * The seed is a plain field advanced with no guard, whereas the host's legacy source
		 * advances it with a compare-and-set and throws when two threads use one source at once.
		 */
		private int next(int bits) {
			seed = seed * MULTIPLIER + 11L & MASK;
			return (int) (seed >> (48 - bits));
		}

		@Override
		public int nextInt(int bound) {
			if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
			if ((bound & -bound) == bound) return (int) ((long) bound * next(31) >> 31);
			int bits, value;
			do {
				bits = next(31);
				value = bits % bound;
			} while (bits - value + (bound - 1) < 0);
			return value;
		}

		@Override
		public long nextLong() {
			return ((long) next(32) << 32) + next(32);
		}

		@Override
		public boolean nextBoolean() {
			return next(1) != 0;
		}

		@Override
		public float nextFloat() {
			return next(24) * 5.9604645E-8f;
		}

		@Override
		public double nextDouble() {
			return (((long) next(26) << 27) + next(27)) * 1.110223E-16f;
		}

		@Override
		public double nextGaussian() {
			if (haveNextGaussian) {
				haveNextGaussian = false;
				return nextGaussian;
			}
			double v1, v2, s;
			do {
				v1 = 2 * nextDouble() - 1;
				v2 = 2 * nextDouble() - 1;
				s = v1 * v1 + v2 * v2;
			} while (s >= 1 || s == 0);
			double multiplier = StrictMath.sqrt(-2 * StrictMath.log(s) / s);
			nextGaussian = v2 * multiplier;
			haveNextGaussian = true;
			return v1 * multiplier;
		}
	}
}
