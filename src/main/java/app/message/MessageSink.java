/*
 * Contract for forwarding a Message, either plain or tagged with a byte type.
 */
package app.message;

import android.os.Message;

public interface MessageSink {
    void sendMessage(Message message);

    void sendMessageWithType(byte type, Message message);
}
