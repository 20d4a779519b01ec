/*
 * Contract for applying a per-uid network firewall rule, with an optional reply message.
 */
package net.jalrorex;

import android.os.Message;

public interface NetdCommandHandler {
    void parseNetdCmd(int type, int uid, int rule, Message message);
}
