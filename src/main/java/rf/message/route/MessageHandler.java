/*
 * Four routing targets for a Message; routeToSlot also takes a subId and routeRawData a byte
 * payload.
 */
package rf.message.route;

import android.os.Message;

public interface MessageHandler {
    void routeToSlot(int subId, Message message);
    void routeDefault(Message message);
    void routeRawData(byte[] data, Message message);
    void routeMessage(Message message);
}
