package logging;

import android.util.EventLog;
import android.util.Log;

/**
 * Writes a test verdict to the system event log, where the device's log collection picks it up.
 */
public final class EventLogWriter {
    private static final String TAG = "EventLogWriter";

    private EventLogWriter() {
    }

    /**
     * Writes content under the event tag id with its type and key; returns the bytes written, or a
     * negative value when the log refused it.
     */
    public static int writeEvent(int id, String content, String type, String key) {
        // One string joins type, key and content with "|": type "T", key "K", content "ok" give
        // "T|K|ok".
        int written = EventLog.writeEvent(id, type + "|" + key + "|" + content);
        // Logged even when the write failed.
        Log.d(TAG, "event " + id + " " + type + "/" + key + " written: " + written);
        return written;
    }
}
