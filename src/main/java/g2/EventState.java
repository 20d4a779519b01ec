package g2;

import android.os.Handler;
import android.os.Message;

/**
 * Modem dump type requests of a subscription (-1 for the default one). The dump type comes back
 * to the registered handlers, as well as in the reply to the request.
 */
public interface EventState {
    void getModemdumpType(int subId, byte type, Message response);

    void registerModemDumpTypeMessage(int subId, Handler handler, int what);

    void unregisterModemDumpTypeMessage(int subId, Handler handler);
}
