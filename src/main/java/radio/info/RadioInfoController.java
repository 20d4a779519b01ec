package radio.info;

import android.os.Handler;

/**
 * Asks the modem for the radio info of a subscription. Every answer is posted to the given
 * Handler with the what codes that RadioInfoHelper handles.
 */
public interface RadioInfoController {
    /** Starts the indications (NR icon and frequency type) for the handler. */
    void registerListener(Handler handler);

    /**
     * Stops the indications that registerListener started. RadioInfoControllerImpl also stops the
     * repeated monitor queries here, so no separate stopMonitor call is needed.
     */
    void unregisterListener(Handler handler);

    /** Sets the SA/NSA mode of the subscription; the outcome comes as 1015. */
    void sendKeyByte(int subId, byte keyByte, Handler handler);

    /** The slot whose reports the helper shows. */
    void setSlotId(int slotId);

    /** Queries the SA/NSA mode, the serving cell and the NR cell now, then every few seconds. */
    void startMonitor(int subId, Handler handler);

    /** Stops the repeated queries; one already sent is still answered. */
    void stopMonitor(int subId, Handler handler);

    /** Drops every request and registration. */
    void release();
}
