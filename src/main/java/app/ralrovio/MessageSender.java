/*
 * Delivers a request Message; RalroVioInfoPresenter sends its what-1000 requests through one.
 */
package app.ralrovio;

import android.os.Message;

public interface MessageSender {
    void send(Message outGoingMsg);
}
