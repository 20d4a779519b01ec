/*
 * Integer range with step 1 whose equality, hash and text form are all built from the inherited
 * a() and b().
 */
package e4;

public final class c_2 extends e4.a_2 {
    static {
        // Inside this class a_2 names the nested class, which is why the superclass is written as
        // e4.a_2.
        new a_2(null);
        new c_2(1, 0);
    }

    public static final class a_2 {
        private a_2() {
        }

        public a_2(b4.d_2 marker) {
            this();
        }
    }

    public c_2(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof c_2)) {
            return false;
        }
        // Any two empty ranges are equal whatever their bounds, which matches the shared hash of
        // -1 below.
        if (isEmpty() && ((c_2) other).isEmpty()) {
            return true;
        }
        c_2 range = (c_2) other;
        return a() == range.a() && b() == range.b();
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (a() * 31) + b();
    }

    @Override
    public boolean isEmpty() {
        return a() > b();
    }

    @Override
    public String toString() {
        return a() + ".." + b();
    }
}
