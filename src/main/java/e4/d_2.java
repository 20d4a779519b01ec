/*
 * Public entry points for the clamping helpers and the descending progression, each passing its
 * arguments unchanged to the package-private f_2.
 */
package e4;

public final class d_2 extends f_2 {
    public static int a(int value, int minimumValue) {
        return f_2.a(value, minimumValue);
    }

    public static long b(long value, long minimumValue) {
        return f_2.b(value, minimumValue);
    }

    public static int c(int value, int maximumValue) {
        return f_2.c(value, maximumValue);
    }

    public static long d(long value, long maximumValue) {
        return f_2.d(value, maximumValue);
    }

    public static int e(int value, int minimumValue, int maximumValue) {
        return f_2.e(value, minimumValue, maximumValue);
    }

    /**
     * Returns the progression built by f_2 with step -1.
     */
    public static a_2 f(int from, int to) {
        return f_2.f(from, to);
    }
}
