/*
 * Clamps int and long values against a lower bound, an upper bound or both, and builds a
 * descending progression.
 */
package e4;

class f_2 extends e_2 {
    public static int a(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static long b(long value, long minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static int c(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static long d(long value, long maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    /**
     * Example: 15 in 0..10 gives 10 and -3 gives 0, while a minimum above the maximum, as in
     * 10..0, throws instead.
     */
    public static int e(int value, int minimumValue, int maximumValue) {
        if (minimumValue <= maximumValue) {
            return value < minimumValue ? minimumValue : value > maximumValue ? maximumValue : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
    }

    // descending progression with step -1
    public static a_2 f(int from, int to) {
        // from and to pass through unchanged; only the step is fixed.
        return a_2.h.a(from, to, -1);
    }
}
