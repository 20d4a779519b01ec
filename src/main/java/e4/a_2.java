package e4;

import java.util.Iterator;

/**
 * The ints from a() to b() in steps of c(); b() is the last value actually reached.
 */
public class a_2 implements Iterable<Integer> {
    public static final Companion h = new Companion();

    private final int first;
    private final int last;
    private final int step;

    public a_2(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = start;
        this.last = lastElement(start, endInclusive, step);
        this.step = step;
    }

    /** The last value reached from start in whole steps without passing end. */
    private static int lastElement(int start, int end, int step) {
        if (step > 0) {
            return start >= end ? end : end - mod(mod(end, step) - mod(start, step), step);
        }
        return start <= end ? end : end + mod(mod(start, -step) - mod(end, -step), -step);
    }

    private static int mod(int a, int b) {
        int m = a % b;
        return m >= 0 ? m : m + b;
    }

    public final int a() {
        return first;
    }

    public final int b() {
        return last;
    }

    public final int c() {
        return step;
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new b_2(first, last, step);
    }

    /** Builds progressions. */
    public static final class Companion {
        private Companion() {
        }

        public a_2 a(int from, int to, int step) {
            return new a_2(from, to, step);
        }
    }
}
