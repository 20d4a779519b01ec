package util;

import android.os.Handler;

/**
 * Static helpers for posting to a handler.
 */
public final class EventState {

    private EventState() {
    }

    /** Sends what with obj to handler; does nothing when handler is null. */
    public static void sendMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /** Removes the queued what messages with obj (any obj when null) from handler, if any. */
    public static void removeMessages(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.removeMessages(what, obj);
        }
    }
}
