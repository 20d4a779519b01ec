package b4;

/**
 * Marks the synthetic constructors that take it; never instantiated.
 */
public final class d_2 {
    private d_2() {
    }
}
