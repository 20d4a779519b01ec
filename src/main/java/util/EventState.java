package util;

import android.os.Handler;
import android.os.Message;

/**
 * Events to handlers: static helpers for posting to a handler, and the modem dump type requests
 * of a subscription (-1 for the default one), whose dump type comes back to the registered
 * handlers as well as in the reply to the request.
 */
public interface EventState {

    /** Sends what with obj to handler; does nothing when handler is null. */
    static void sendMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            // arg1 and arg2 stay 0; only what and obj are set.
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /** Removes the queued what messages with obj (any obj when null) from handler, if any. */
    static void removeMessages(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.removeMessages(what, obj);
        }
    }

    /**
     * type is the dump type byte asked for. The answer comes in response and also reaches the
     * handlers registered for subId.
     */
    void getModemdumpType(int subId, byte type, Message response);

    /**
     * Each dump type report for subId is sent to handler as what.
     */
    void registerModemDumpTypeMessage(int subId, Handler handler, int what);

    /**
     * Stops those reports for handler; no what is needed to drop them.
     */
    void unregisterModemDumpTypeMessage(int subId, Handler handler);
}
