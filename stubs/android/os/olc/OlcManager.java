// Stand-in for the vendor's log collection service; not the real one.
package android.os.olc;

import android.util.Log;

/** Records the exceptions that the app raises in the log. */
public class OlcManager {
    public static void raiseException(ExceptionInfo info) {
        Log.i("OlcManager", "raiseException " + info);
    }
}
