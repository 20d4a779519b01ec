/*
 * Runs status checks for physical SIM slots and hands the results to a SlotStatusCallback. A
 * feature flag picks the checker: test mode uses HalStatusChecker, otherwise FileStatusChecker.
 * Replies arrive as messages on a private HandlerThread. There StatusHandler unpacks either a
 * Bundle (what 1000) or an int array (what 1001) and calls the callback on that thread.
 */
package app.sim;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import util.FeatureFlags;

public class StatusCheckPresenter {
    /**
     * Static, so the flag is read once when the class is initialised and the checker choice then
     * stays fixed.
     */
    private static final boolean testMode = FeatureFlags.isTestMode();
    private SlotStatusCallback callback;
    private StatusChecker checker = testMode ? new HalStatusChecker() : new FileStatusChecker();
    private StatusHandler handler;

    public StatusCheckPresenter(SlotStatusCallback callback) {
        this.callback = callback;

        HandlerThread thread = new HandlerThread("StatusCheckPresenter");
        thread.start();
        Looper looper = thread.getLooper();
        // getLooper returns null only if the thread is not alive; handler then stays null.
        if (looper != null) {
            handler = new StatusHandler(looper);
        }
    }

    private class StatusHandler extends Handler {

        public StatusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logMessage("handleMessage what:" + msg.what);
            switch (msg.what) {
                case 1000: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    // The class loader is set before any value is read from the Bundle.
                    data.setClassLoader(StatusCheckPresenter.class.getClassLoader());
                    int result = data.getInt("result");
                    // Only result 0 is dispatched; the array under keyIntArray goes through
                    // dispatchStatus case 1, which drops null or empty arrays.
                    if (result == 0) {
                        int[] states = data.getIntArray("keyIntArray");
                        dispatchStatus(1, states);
                    }
                    break;
                }
                case 1001: {
                    int[] states = (int[]) msg.obj;
                    // Copying callback to a local means a release on another thread between the
                    // check and the call cannot null it.
                    SlotStatusCallback cb = callback;
                    if (cb != null) {
                        cb.onStatusUpdated(states);
                    }
                    break;
                }
            }
        }
    }


    private void logMessage(String message) {
        Log.d("StatusCheckPresenter", message);
    }

    private void dispatchStatus(int msg, int[] states) {
        switch (msg) {
            case 0: {
                break;
            }
            case 1: {
                SlotStatusCallback cb = callback;
                if (states != null && states.length > 0) {
                    if (cb != null) {
                        cb.onStatusUpdated(states);
                    }
                    break;
                }
                logMessage("updateStateInfo get phy slots status return null!");
                break;
            }

            default:
                logMessage("handleMessage invalid what event!");
                break;
        }
    }

    /**
     * Only type 1 starts a request, passing subId -1; type 0 does nothing and any other value is
     * logged.
     */
    public void checkTrayStatus(int wht) {
        logMessage("getSimTrayStatus type:" + wht);
        switch (wht) {
            case 0:
                break;
            case 1:
                requestStatus(-1);
                break;
            default:
                logMessage("handleMessage invalid what event!");
                break;
        }
    }

    /**
     * Read physical slot status through the configured checker
     *
     * @param subId id passed on to the checker
     */
    public void requestStatus(int subId) {
        checker.requestStatus(subId, handler);
    }

    /**
     * The callback is cleared and the thread quits; a reply arriving after this is ignored.
     */
    public void release() {
        callback = null;
        if (handler != null) {
            // quitSafely lets messages already due run before the looper stops.
            handler.getLooper().quitSafely();
        }
    }
}
