package telephony.carrier;

/**
 * Told when the adjust channel opens and closes.
 */
public interface AdjustCallback {
    /**
     * Runs once, on the first close of an open channel. A second close does not call it.
     */
    void onAdjustOff();

    /**
     * Posted on the main looper after open returns, and skipped if the channel is closed first.
     */
    void onAdjustOn();
}
