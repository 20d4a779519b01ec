/*
 * Implements each MessageHandler route by forwarding the Message to an EngineerStsManager.
 * routeToSlot uses the manager for the given subId to reset modem config. The other three routes
 * use the manager for subId -1 to read or set the power-up delay, or to delete the Mcc2Arfcn file.
 */
package rf.message.route;

import android.os.Message;

import app.engineer.telephony.EngineerStsManager;

public class DefaultMessageHandler implements MessageHandler {

    @Override
    public void routeToSlot(int subId, Message message) {
        EngineerStsManager.getInstanceBySubId(subId).resetModemConfig(message);
    }

    @Override
    public void routeDefault(Message message) {
        EngineerStsManager.getInstanceBySubId(-1).getPowerUpDelay(message);
    }

    @Override
    public void routeRawData(byte[] data, Message message) {
        EngineerStsManager.getInstanceBySubId(-1).setPowerUpDelay(data, message);
    }

    @Override
    public void routeMessage(Message message) {
        EngineerStsManager.getInstanceBySubId(-1).deleteMcc2ArfcnFile(message);
    }
}
