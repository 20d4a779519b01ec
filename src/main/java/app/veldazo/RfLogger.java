/*
 * Writes debug and warning lines to the Android log under one shared tag, putting the caller's
 * client type in brackets before each message.
 */
package app.veldazo;

import android.util.Log;

public class RfLogger {
    static final String LOG_TAG = "Rftoolkit";

    public static void logDebug(String clientType, String message) {
        Log.d(LOG_TAG, "[" + clientType + "] " + message);
    }

    public static void logWarning(String clientType, String message) {
        Log.w(LOG_TAG, "[" + clientType + "] " + message);
    }
}
