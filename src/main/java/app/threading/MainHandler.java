package app.threading;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler of the main thread, made on first use.
 */
final class MainHandler {
    private static Handler handler;

    private MainHandler() {
    }

    static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
