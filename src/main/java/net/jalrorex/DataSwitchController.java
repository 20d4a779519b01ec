/*
 * Logs each netd command and forwards it unchanged to a NetworkControlModel, which applies the
 * firewall rule and replies through the message.
 */
package net.jalrorex;

import android.os.Message;
import android.util.Log;

public class DataSwitchController {
    private NetdCommandHandler commandHandler = new NetworkControlModel();

    public void dispatchNetdCmd(int type, int uid, int rule, Message message) {
        Log.d("NetworkControlPresenter", "netdCmdParse type:" + type + ",uid:" + uid + ",rule:" + rule);
        commandHandler.parseNetdCmd(type, uid, rule, message);
    }
}
