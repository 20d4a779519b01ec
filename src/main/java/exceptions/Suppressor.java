package exceptions;

/**
 * Attaches a secondary failure to the exception that is already propagating.
 */
public final class Suppressor {
    private Suppressor() {
    }

    public static void addSuppressed(Throwable cause, Throwable exception) {
        // Throwable.addSuppressed throws when an exception would suppress itself, so the same
        // object is skipped.
        if (cause != exception) {
            cause.addSuppressed(exception);
        }
    }
}
