package g2;

import android.os.Handler;
import android.os.Message;

import app.engineer.telephony.EngineerStsManager;

import util.EventState;

/**
 * Sends the modem dump type requests to the modem of the subscription.
 */
public class ModemDumpTypeRequester implements EventState {

    @Override
    public void getModemdumpType(int subId, byte type, Message response) {
        // The manager of subId is looked up on every call; this class keeps none.
        EngineerStsManager.getInstanceBySubId(subId).getModemdumpType(type, response);
    }

    @Override
    public void registerModemDumpTypeMessage(int subId, Handler handler, int what) {
        EngineerStsManager.getInstanceBySubId(subId).registerModemDumpTypeMessage(handler, what);
    }

    @Override
    public void unregisterModemDumpTypeMessage(int subId, Handler handler) {
        // Unregisters from the manager of subId, so pass the subId used at registration.
        EngineerStsManager.getInstanceBySubId(subId).unregisterModemDumpTypeMessage(handler);
    }
}
