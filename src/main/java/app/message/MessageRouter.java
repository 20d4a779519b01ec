/*
 * Forwards each message unchanged to the ModemMessageSender built in the constructor, the only
 * sink this router ever holds.
 */
package app.message;

import android.os.Message;

public class MessageRouter {
    private MessageSink sender;

    public MessageRouter() {
        this.sender = new ModemMessageSender();
    }

    public void sendMessage(Message message) {
        sender.sendMessage(message);
    }

    public void sendMessageWithType(byte type, Message message) {
        sender.sendMessageWithType(type, message);
    }
}
