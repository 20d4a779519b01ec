/*
 * Forwards each send call to the matching route of a fixed DefaultMessageHandler. sendToSlot
 * passes its slotId through unchanged as routeToSlot's subId.
 */
package rf.message.route;

import android.os.Message;

public class MessageRouter {
    private MessageHandler handler = new DefaultMessageHandler();

    public void sendMessage(Message msg) {
        handler.routeMessage(msg);
    }

    public void sendDefault(Message msg) {
        handler.routeDefault(msg);
    }

    public void sendToSlot(int slotId, Message msg) {
        handler.routeToSlot(slotId, msg);
    }

    public void sendRawData(byte[] data, Message msg) {
        handler.routeRawData(data, msg);
    }

}
