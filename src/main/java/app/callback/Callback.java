package app.callback;

/**
 * Receives the result of a task, or null when the task failed.
 */
public interface Callback<T> {
    /**
     * A null result means failure, so a task that succeeds with null looks like one that failed.
     */
    void onResult(T result);
}
