package com.oplus.engineernetwork.rf.nvbackupui;

import android.app.ActivityThread;
import android.os.Bundle;
import android.util.Log;

import app.engineer.telephony.OplusTelephonyManager2;

/**
 * Calibration status of the modem. Callers use its AT command sender, which works without a
 * screen.
 */
public class CalibrateStatusActivity {
    private static final int EVENT_AT_CMD = 1001;

    /**
     * Sends cmd (the command, then the expected reply prefix) to slot 0. The reply comes to the
     * registered telephony callbacks as event 1001, with module under "module".
     */
    public static void sendAtCommand(String[] cmd, String module) {
        Log.d("CalibrateStatus", "sendAtCommand " + cmd[0] + " module:" + module);
        Bundle data = new Bundle();
        data.putInt("count", cmd.length);
        for (int i = 0; i < cmd.length; i++) {
            data.putString("string" + i, cmd[i]);
        }
        data.putString("module", module);
        OplusTelephonyManager2.getInstance(ActivityThread.currentApplication())
                .requestForTelephonyEvent(0, EVENT_AT_CMD, data);
    }
}
