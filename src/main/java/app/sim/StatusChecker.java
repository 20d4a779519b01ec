/*
 * Contract for one slot status read whose result is posted to the given handler.
 */
package app.sim;

import android.os.Handler;

public interface StatusChecker {
    void requestStatus(int subId,Handler handler);
}
