/*
 * Engineering check that reports whether zero, one or two SIM cards are seated in the device's
 * slots. When slot detection is supported, onCreate and onResume ask StatusCheckPresenter for the
 * tray status. The presenter answers through onStatusUpdated with one status per physical slot,
 * which is posted as message 1000 to the handler so that updateCheckResult can count the cards and
 * set the result text and colour. Without detection support, no presenter is created and the view
 * shows a not-supported message instead.
 */
package com.oplus.engineernetwork.sim.simandslots;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import java.util.Arrays;

import util.FeatureFlags;
import app.sim.SlotStatusCallback;
import app.sim.StatusCheckPresenter;

public class DoubleSimSlotsCheck extends Activity implements SlotStatusCallback {

    /**
     * Read once when the class loads; when true, updateCheckResult looks only at the first slot's
     * status.
     */
    private static final boolean sim2DetNotSupported = FeatureFlags.isSim2DetNotSupported();
    private StatusCheckPresenter detector;
    private TextView resultTextView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message myMsg) {
            super.handleMessage(myMsg);
            logDebug("handleMessage what:" + myMsg.what);
            // 1000: slot status check finished
            if (myMsg.what == 1000) {
                updateCheckResult((int[]) myMsg.obj);
            }
        }
    };

    /**
     * Counts slots whose status is 1. Statuses {1, 0} give a count of 1 and the single-SIM text in
     * green, and {1, 1} gives the double-SIM text in green. Null or empty input leaves the view
     * unchanged.
     */
    private void updateCheckResult(int[] phySlotStatus) {
        if (phySlotStatus == null || phySlotStatus.length == 0) {
            logDebug("return for empty phySlotStatus");
            return;
        }
        String result = "";
        int textColor = Color.WHITE;
        logDebug("getCheckResult phySlotNums:" + Arrays.toString(phySlotStatus) +
                ",sim2DetNotSupport:" + sim2DetNotSupported);
        int simCount = 0;
        if (sim2DetNotSupported) {
            // Only the first slot can be detected, so the modem count stands for the SIM count
            if (phySlotStatus[0] == 1) {
                TelephonyManager telephonyManager = TelephonyManager.from(this);
                // A SIM in the first slot therefore yields the active modem count, for example 2,
                // while an empty first slot leaves the count at 0.
                simCount = telephonyManager.getActiveModemCount();
            }
        } else {
            for (int status : phySlotStatus) {
                if (status == 1) {
                    simCount++;
                }
            }
        }
        switch (simCount) {
            case 1:
                result = getResources().getString(R.string.dual_sim_check_result_single);
                textColor = Color.GREEN;
                break;
            case 2:
                result = getResources().getString(R.string.dual_sim_check_result_double);
                textColor = Color.GREEN;
                break;
            // Counts of three to five print "error" in the default white.
            case 3:
            case 4:
            case 5:
                result = "error";
                break;
            // Zero, and any count above five, reports no SIM in red.
            default:
                result = getResources().getString(R.string.dual_sim_check_result_none);
                textColor = Color.RED;
                break;
        }
        resultTextView.setText(result);
        resultTextView.setTextColor(textColor);
    }

    private void logDebug(String message) {
        Log.d("DoubleSimSlotsCheck", message);
    }

    @Override
    public void onStatusUpdated(int[] trayStatus) {
        Message msg = handler.obtainMessage(1000);
        // The status array travels as the message object and is cast back to int[] in
        // handleMessage.
        msg.obj = trayStatus;
        handler.sendMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate");
        setContentView(R.layout.activity_double_sim_check);
        resultTextView = (TextView) findViewById(R.id.double_sim_check_result);
        resultTextView.setText(getResources().getString(R.string.dual_sim_check_result));
        if (!FeatureFlags.isSlotDetectSupported()) {
            String result = getResources().getString(R.string.not_support_sim_detect_check);
            resultTextView.setText(result);
            resultTextView.setTextColor(Color.RED);
            return;
        }
        // The presenter exists only on the supported path, which is why onDestroy checks it for
        // null.
        detector = new StatusCheckPresenter(this);
        detector.checkTrayStatus(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detector != null) {
            detector.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logDebug("onResume");
        // Repeats the support check so that detector, which is null on the unsupported path, is
        // only used when it was created.
        if (!FeatureFlags.isSlotDetectSupported()) {
            String result = getResources().getString(R.string.not_support_sim_detect_check);
            resultTextView.setText(result);
            resultTextView.setTextColor(Color.RED);
            return;
        }
        detector.checkTrayStatus(1);
    }
}
