package app.lang;

/**
 * Checks that a platform call declared to return non-null did so.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * Throws a NullPointerException naming the expression. Any non-null value passes.
     */
    public static void checkExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
