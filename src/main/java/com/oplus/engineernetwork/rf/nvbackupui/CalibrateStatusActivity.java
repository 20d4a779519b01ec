package com.oplus.engineernetwork.rf.nvbackupui;

import android.app.ActivityThread;
import android.os.Bundle;
import android.util.Log;

import app.engineer.telephony.OplusTelephonyManager2;

/**
 * Calibration status tools of the NV backup screens: sends AT commands to the modem.
 */
public class CalibrateStatusActivity {
    private CalibrateStatusActivity() {
    }

    /**
     * Sends an AT command on slot 0: the command, then the reply prefix that the modem answers
     * with. The reply comes back to the callbacks of the telephony extension; purpose is logged.
     */
    public static void sendAtCommand(String[] command, String purpose) {
        Log.d("CalibrateStatusActivity", "sendAtCommand " + command[0] + " for " + purpose);
        Bundle data = new Bundle();
        data.putInt("count", command.length);
        for (int i = 0; i < command.length; i++) {
            data.putString("string" + i, command[i]);
        }
        OplusTelephonyManager2.getInstance(ActivityThread.currentApplication())
                .requestForTelephonyEvent(0, 1001, data);
    }
}
