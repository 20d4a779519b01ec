/*
 * Polls the modem once a second for a near/far status and shows it in a text view while the
 * activity is in the foreground. onResume sets the polling flag and sends the first query through
 * invokeAtCmd, which packs the command strings into a Bundle and requests telephony event 1001.
 * The reply arrives on the registered callback and is posted to the main-thread handler for
 * processResponse. processResponse updates the text and queues message 100 a second later, and
 * handling 100 sends the next query. onPause clears the flag and the queued tick, so the loop
 * stops until the next resume.
 */
package com.oplus.engineernetwork.rf.sartest.upgrade;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.engineernetwork.R;

import app.engineer.telephony.OplusTelephonyManager2;

public class ModemSarSensorTest extends Activity {
    private OplusTelephonyManager2 telephonyExt;
    private TextView statusText;
    /**
     * Last accepted reading. It starts at -1, the same marker processResponse uses for "no value",
     * so the first valid reading always counts as a change and is shown.
     */
    private int sarValue = -1;
    private boolean polling;
    /**
     * Both entries are sent as request strings "string0" and "string1" with a count of 2; only the
     * first is logged.
     */
    private String[] atCommands = {"AT+ERFIDX?", "+ERFIDX:"};
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AsyncResult ar;
            ar = (AsyncResult) msg.obj;
            Log.e("ModemSarSensorTest", "handleMessage:" + msg.what);
            // Only message 100, the poll tick, is acted on here.
            switch (msg.what) {
                case 100:
                    invokeAtCmd(atCommands, 101);
                    break;
                default:
                    break;
            }
        }
    };

    private void processResponse(String[] receiveDate, boolean hasException) {
        // Turn the AT command result into a status text
        String sarStatus = null;
        if (!hasException) {
            if (receiveDate == null) {
                Log.d("ModemSarSensorTest", "Received data is null!");
            } else {
                Log.d("ModemSarSensorTest", "receiveDate[0] = " + receiveDate[0]);
                int value = -1;

                // Example: a reply of "+ERFIDX: 3,5, 1" splits into three fields, and the third, "
                // 1", trims to 1 and shows "Near". A reply with fewer than three fields or a
                // non-numeric field throws, which is caught, so value stays -1 and the text is
                // left as it was.
                try {
                    // The status is the third comma-separated field
                    String[] sr = receiveDate[0].split(",");
                    if (sr[2] != null && !sr[2].equals("")) {
                        String tmp = sr[2].trim();
                        value = Integer.parseInt(tmp);
                        Log.d("ModemSarSensorTest", "value = " + value);
                    }
                } catch (Exception ex) {
                    Log.d("ModemSarSensorTest", "Exception happen!");
                }

                // Only update the text when a valid value has changed
                if (-1 != value && sarValue != value) {
                    sarValue = value;

                    if (sarValue == 0) {
                        sarStatus = "Far";
                    } else if (1 == sarValue) {
                        sarStatus = "Near";
                    } else if ((253==sarValue) || (254==sarValue)) {
                        sarStatus = "Unknown";
                    } else {
                        sarStatus = "Not Support";
                    }
                }
            }
        } else {
            Log.d("ModemSarSensorTest", "Send AT cmd failed.!");
            // sarValue is not reset here. After a failure, a later reply with the same value as
            // before does not replace this text until the value changes.
            sarStatus = "Get Status Fail";
        }

        // sarStatus stays null when the reading is invalid or unchanged, so the previous text
        // remains.
        if (sarStatus != null && !sarStatus.equals("")) {
            statusText.setText(sarStatus);
        }
        // Poll again in one second, unless paused or a tick is already queued
        if (polling && !handler.hasMessages(100)) {
            handler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    private void invokeAtCmd( String[] CMD_ARR, int what) {
        Log.e("ModemSarSensorTest", "invokeATCmd.." + CMD_ARR[0]);
        // A what above zero gives a non-null message, which invokeOemRilRequestStrings5 requires.
        // With zero or less, the request is dropped without a reply and polling stops.
        Message response = (what <= 0) ? null : handler.obtainMessage(what);
        invokeOemRilRequestStrings5(this, 0, CMD_ARR, response);
    }

    public void invokeOemRilRequestStrings5(Context context,int slotId, String[] cmds, Message response) {
        Log.d("ModemSarSensorTest", "invokeOemRilRequestStrings()");
        if ((context != null) && (cmds != null) && (response != null)) {
            Bundle data = new Bundle();
            data.putInt("count", cmds.length);
            for (int i = 0; i < cmds.length; i++) {
                data.putString("string" + i, cmds[i]);
            }
            // The query goes to slot 0, as invokeAtCmd passes it. Replies come back as event
            // 1001 in the callback.
            telephonyExt.requestForTelephonyEvent(slotId, 1001, data);
        }
    }

    IOplusTelephonyExtCallback callback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            Log.d("ModemSarSensorTest", "onTelephonyEventReport slotId:" + slotId + ","
                    + "eventId:" + eventId + ","
                    + "data:" + data);
            if (data == null) {
                return ;
            }
            switch (eventId) {
                case 1001:
                    // The reply carries the response lines under "result" and the failure flag
                    // under "exception".
                    String[] result = data.getStringArray("result");
                    boolean hasException = data.getBoolean("exception");
                    Log.d("ModemSarSensorTest", "onTelephonyEventReport oemMsg:" + ((result != null) ? result.length : "") +",hasException:" + hasException);
                    // Binder callbacks run off the main thread. Posting to the main-looper handler
                    // keeps the view update and sarValue changes on the UI thread.
                    handler.post(() -> processResponse(result, hasException));
                    break;
                default:
                    Log.d("ModemSarSensorTest", " callback onTelephonyEventReport invalid event id!");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modem_sar_sensor_test);
        telephonyExt = OplusTelephonyManager2.getInstance(this);
        // The callback is registered here, before onResume sends the first query, so the first
        // reply has a listener.
        telephonyExt.registerCallback(getPackageName(), callback);
        statusText = (TextView) findViewById(R.id.modem_sar_sensor_status_tv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        telephonyExt.unregisterCallback(callback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the poll loop while paused. A reply already in flight does not schedule another
        // tick.
        polling = false;
        handler.removeMessages(100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // polling is set before the first query so that the reply's processResponse schedules the
        // next tick.
        polling = true;
        invokeAtCmd(atCommands, 101);
    }
}
