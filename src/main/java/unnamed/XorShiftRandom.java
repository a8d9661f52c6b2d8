/*
 * Replaces Random's generator with a 64-bit xorshift (shifts 21, 35, 4) in nextLong, from which
 * every other output is drawn.
 */
package unnamed;

import java.util.Random;

public class XorShiftRandom extends Random {

	private long seed;

	public XorShiftRandom() {
		setSeed(System.currentTimeMillis());
	}

	public XorShiftRandom(long seed) {
		setSeed(seed);
	}

	@Override
	protected int next(int bits) {
		if (bits <= 0) {
			throw new IllegalArgumentException(
					"FastRandom.nextInt() numberOfBits must be positive");
		}
		// Keeps the low bits, and bits of 32 gives the full int.
		return (int) (nextLong() & (1L << bits) - 1L);
	}

	@Override
	public int nextInt() {
		return (int) nextLong();
	}

	@Override
	public long nextLong() {
		long t = seed;
		t ^= t << 21;
		t ^= t >>> 35;
		t ^= t << 4;
		seed = t;
		return t;
	}

	@Override
	public void setSeed(long v) {
		// a zero state would stay zero
		seed = v != 0 ? v : 0x5DEECE66DL;
	}

	@Override
	public int nextInt(int n) {
		// For positive n the result lies in 0..n-1.
		return Math.abs(nextInt() % n);
	}

	@Override
	public double nextDouble() {
		// 26 plus 27 bits form a 53-bit value divided by 2^53, giving [0, 1).
		return (((long) next(26) << 27) + next(27)) / (double) (1L << 53);
	}

	@Override
	public float nextFloat() {
		return next(24) / 16777216F;
	}
}
