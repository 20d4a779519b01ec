/*
 * Sends a message by passing it to getRalroVioInfo on the EngineerStsManager obtained for sub id
 * -1.
 */
package app.ralrovio;

import android.os.Message;

import app.engineer.telephony.EngineerStsManager;

public class DefaultMessageSender implements MessageSender {
    @Override
    public void send(Message outgoingMsg) {
        EngineerStsManager.getInstanceBySubId(-1).getRalroVioInfo(outgoingMsg);
    }
}
