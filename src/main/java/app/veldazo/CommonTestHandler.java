/*
 * Base Handler bound to a given Looper that keeps a busy flag, the last command (-1 until set), a
 * PaMeasureState starting at INIT and an optional sync lock. releaseSync wakes whoever waits on
 * that lock once with a fresh result object, then clears it so repeated calls do nothing.
 */
package app.veldazo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.oplus.engineernetwork.rf.rftoolkit.PaMeasureState;

import sync.Sync;

public class CommonTestHandler extends Handler {
    protected Object syncLock;
    protected boolean busy;
    protected int lastCommand;

    protected PaMeasureState state;

    public CommonTestHandler(Looper looper) {
        super(looper);

        busy = false;
        lastCommand = -1;

        setState(PaMeasureState.INIT);
        syncLock = null;
    }

    protected void releaseSync() {
        if (syncLock != null) {
            Log.d("CommonTestHandler", "notify sync terminating request " + syncLock);
            Sync.notifyResult(syncLock, new Object());
            syncLock = null;
        }
    }

    protected void setState(PaMeasureState what) {
        state = what;
    }
}
