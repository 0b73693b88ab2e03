package bratania.android.lockpattern.utils;

import android.support.annotation.NonNull;

import bratania.android.lockpattern.collect.Lists;

import java.util.List;
import java.util.Random;

/**
 * Helper class for generating random numbers.
 */
public class Randoms {
	/**
	 * Holds only static helpers, so it has no instances.
	 */
	private Randoms() {
	}

	/**
	 * This instance used to generates random numbers.
	 */
	private static final Random RANDOM_NUMBER_GENERATOR = new Random();

	/**
	 * Returns a random non-negative integer number, bounded by the current
	 * {@link System#nanoTime()} modulo {@link Integer#MAX_VALUE}.
	 * 
	 * @return the random integer number.
	 */
	public static int i() {
		return RANDOM_NUMBER_GENERATOR.nextInt((int) (System.nanoTime() % Integer.MAX_VALUE));
	}

	/**
	 * Returns a pseudo-random {@code int} value between 0 (inclusive) and the
	 * specified value (exclusive). If {@code range <= 0}, this method returns
	 * {@code 0}.
	 * 
	 * @param range
	 *            the range of the pseudo-random value.
	 * @return a pseudo-random {@code int} value between 0 (inclusive) and the
	 *         specified value (exclusive).
	 * @see Random#nextInt(int)
	 */
	public static int i(int range) {
		// A range of zero or less returns 0 without drawing a number.
		return range > 0 ? i() % range : 0;
	}

	/**
	 * Generates a sequence of integer values uniformly distributed. All values
	 * are in range {@code [begin..end)}.
	 * <p>
	 * For example, call function with this parameters:
	 * 
	 * <pre>
	 * intArray(1, 5)
	 * </pre>
	 * 
	 * , then the function should return an array similar to one of these
	 * arrays:
	 * 
	 * <pre>
	 * {1, 2, 3, 4}
	 * {3, 4, 2, 1}
	 * </pre>
	 * 
	 * 
	 * @param begin
	 *            the value to begin
	 * @param end
	 *            the value to end.
	 * @return a sequence of integer values uniformly distributed.
	 */
	@NonNull
	public static int[] intArray(int begin, int end) {
		// An empty or reversed range gives an empty array, never null.
		if (end <= begin)
			return new int[0];

		final List<Integer> values = Lists.newArrayList();
		for (int i = begin; i < end; i++)
			values.add(i);

		int[] result = new int[values.size()];
		int seed;
		for (int i = 0; i < result.length; i++) {
			// Each value is drawn from those still left and then removed, so it appears exactly
			// once. For intArray(1, 5) the draws pick from 4, 3, 2 and 1 remaining values.
			seed = i(values.size());
			result[i] = values.get(seed);
			values.remove(seed);
		}

		return result;
	}

	/**
	 * Shorthand of {@link #intArray(int, int)}.
	 * 
	 * @param endExclusive
	 *            the value to end (exclusive).
	 * @return a sequence of integer values uniformly distributed.
	 */
	@NonNull
	public static int[] intArray(int endExclusive) {
		// Values fall in the range 0 to endExclusive, with endExclusive left out.
		return intArray(0, endExclusive);
	}
}
