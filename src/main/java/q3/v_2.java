package q3;

import java.util.Iterator;

/**
 * An iterator over primitive ints: {@link #a()} gives the next value unboxed.
 */
public abstract class v_2 implements Iterator<Integer> {
    public abstract int a();

    @Override
    public final Integer next() {
        // Boxes a(); call a() directly to avoid the Integer.
        return a();
    }
}
