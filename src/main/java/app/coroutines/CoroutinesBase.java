package app.coroutines;

/**
 * Holds the marker that a suspending call returns when it has suspended.
 */
public class CoroutinesBase {
    /**
     * Callers compare against this one instance by identity.
     */
    private static final Object MARKER = new Object();

    public static Object getMarker() {
        return MARKER;
    }
}
