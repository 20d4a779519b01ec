/*
 * Passes a handler message with what 1000, which StatusHandler reads as a Bundle reply, to
 * getSimTrayStatus of the manager for the given subId.
 */
package app.sim;

import android.os.Handler;

import app.engineer.telephony.EngineerStsManager;

public class HalStatusChecker implements StatusChecker {
    @Override
    public void requestStatus(int subId, Handler handler) {
        EngineerStsManager.getInstanceBySubId(subId)
                .getSimTrayStatus(handler.obtainMessage(1000));
    }
}
