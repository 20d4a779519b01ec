/*
 * Receives the presenter's outcomes: a failed switch, a finished switch, and a reported card
 * status.
 */
package esim;

public interface SwitchCallback {

    void onSwitchFailed();

    void onSwitchDone();

    void onCardStatus(int status);
}
