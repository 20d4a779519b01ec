/*
 * Hands registration to the EngineerStsManager instance for each subscription id, so that manager
 * delivers the updates to the Handler; this class holds no state of its own.
 */
package ca.dorraro;

import android.os.Handler;

import app.engineer.telephony.EngineerStsManager;

public class StsCaStatusSource implements CaStatusSource {

    public StsCaStatusSource() {
    }

    @Override
    public void unregisterCallback() {
    }

    @Override
    public void registerCaInfo(int subId, Handler handler, int message) {
        EngineerStsManager.getInstanceBySubId(subId).registerLteCaInfoChanged(handler, message);
    }

    @Override
    public void unregisterCaInfo(int subId, Handler handler) {
        EngineerStsManager.getInstanceBySubId(subId).unregisterLteCaInfoChanged(handler);
    }
}
