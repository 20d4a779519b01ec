/*
 * Iterates the integers of an arithmetic progression from first towards last by a fixed step.
 */
package e4;

import java.util.NoSuchElementException;

import q3.v_2;

public final class b_2 extends v_2 {
    // last value of the progression
    private final int f;
    // whether more values remain
    private boolean g;
    // next value to return
    private int h;

    // step between values
    private final int e;

    public b_2(int first, int last, int step) {
        this.e = step;
        this.f = last;
        boolean hasMore = true;
        // Empty when the step points away from last, e.g. first 5, last 1, step 1; h then starts
        // at last and a() throws.
        if (step > 0 ? first > last : first < last) {
            hasMore = false;
        }
        this.g = hasMore;
        this.h = !hasMore ? last : first;
    }

    @Override
    public int a() {
        int value = this.h;
        // Stopping depends on h landing exactly on f, so last must be reachable from first in
        // whole steps.
        if (value != this.f) {
            this.h = this.e + value;
        } else {
            if (!this.g) {
                throw new NoSuchElementException();
            }
            this.g = false;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.g;
    }
}
