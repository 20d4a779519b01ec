/*
 * Hands each message to the engineering STS manager obtained for the invalid subscription id. A
 * plain send goes to getCapability and a typed send goes to setCapability with its type byte; the
 * message is passed along unchanged in both cases.
 */
package app.message;

import android.os.Message;
import android.telephony.SubscriptionManager;

import app.engineer.telephony.EngineerStsManager;

public class ModemMessageSender implements MessageSink {
    @Override
    public void sendMessage(Message message) {
        EngineerStsManager sts = EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID);
        sts.getCapability(message);
    }

    @Override
    public void sendMessageWithType(byte type, Message message) {
        EngineerStsManager sts = EngineerStsManager.getInstanceBySubId(SubscriptionManager.INVALID_SUBSCRIPTION_ID);
        sts.setCapability(type, message);
    }
}
