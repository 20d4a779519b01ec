/*
 * Lazily created process-wide helper that reports an error code to the platform OlcManager as an
 * ExceptionInfo stamped with the current time.
 */
package app.veldazo;

import android.os.olc.ExceptionInfo;
import android.os.olc.OlcManager;
import android.util.Log;

public class OlcManagerHelper {
    /**
     * volatile is what makes the double-checked locking in getInstance hold: a thread that sees a
     * non-null instance also sees it fully built.
     */
    private static volatile OlcManagerHelper instance = null;

    private OlcManagerHelper() {
    }

    public static OlcManagerHelper getInstance() {
        // The first check skips locking once the instance exists, and the second, inside the lock,
        // stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (OlcManagerHelper.class) {
                if (instance == null) {
                    instance = new OlcManagerHelper();
                }
            }
        }
        return instance;
    }

    public void raiseOlcException(int errorcode) {
        Log.d("OlcManagerHelper", "raiseException: " + errorcode);
        ExceptionInfo info = new ExceptionInfo();
        info.setTime(System.currentTimeMillis());
        info.setId(errorcode);
        info.setAtomicLogs(28);
        // The error code passed in becomes the ExceptionInfo id, and the other fields are filled
        // in before it is handed over.
        OlcManager.raiseException(info);
    }
}
