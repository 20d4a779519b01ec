package autoanswerapi;

/**
 * Told the auto-answer state that the device confirmed; may be called off the main thread.
 */
public interface AutoAnswerListener {
    void onAutoAnswerStatus(boolean enabled);
}
