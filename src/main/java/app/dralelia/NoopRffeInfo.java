/*
 * Runs MIPI device detection through the per-subscription EngineerStsManager and has no teardown,
 * since it registers nothing.
 */
package app.dralelia;

import android.os.Message;

import app.engineer.telephony.EngineerStsManager;

public class NoopRffeInfo implements RffeInfoProvider {

    @Override
    public void clearDetection() {

    }

    @Override
    public void detectMipiDevice(int subId, Message result) {
        EngineerStsManager.getInstanceBySubId(subId).detectMipiDevice(result);
    }
}
