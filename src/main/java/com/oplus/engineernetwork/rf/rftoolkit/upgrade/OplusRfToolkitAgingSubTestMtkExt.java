package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.engineernetwork.R;

import app.engineer.telephony.OplusTelephonyManager2;
import app.radio.info.VeldaZoItem;

import rf.aging.KeepScreenOnActivity;
import rf.aging.RfAgingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaTek aging run, opened by OplusRfToolkitAgingTestMtkExt with the band masks, timer, times
 * and margin. The platform's aging helper builds one Tx item per band; each item in turn gets Tx
 * forced on by AT command, its power read back after the timer, checked against the margin, and
 * Tx turned off. The whole list runs testtimes rounds and the rows show on screen.
 */
public class OplusRfToolkitAgingSubTestMtkExt extends KeepScreenOnActivity {
    private static final String TAG = "OplusRfToolkitAgingSubTestMtkExt";
    private static final int MSG_READ_POWER = 1;
    private static final int MSG_POWER_TIME_OUT = 2;
    private static final int EVENT_AT = 1001;
    private static final int EVENT_TX_POWER = 5018;
    private static final String NR_POWER = "AT+EGMC=0,\"NrFetchTxPwr\"";

    private OplusTelephonyManager2 tm2;
    private List<VeldaZoItem> testItems = new ArrayList<VeldaZoItem>();
    private int current;
    private int testRound = 1;
    private int testTimes;
    private int testTimer;
    private int margin;
    private boolean running = true;
    private String failItems = "";
    private String failHistory = "";
    private TextView resultView;
    private ScrollView resultScroller;

    /** Waits out the timer before each power read, and the read's timeout. */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_READ_POWER:
                    readPower(testItems.get(current));
                    break;
                case MSG_POWER_TIME_OUT:
                    Log.d(TAG, "no Tx power reading");
                    handlePower(0, false);
                    break;
                default:
                    break;
            }
        }
    };

    /** AT replies come back under the module that the request named; power reports as 5018. */
    private final IOplusTelephonyExtCallback callback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            handler.post(() -> onReport(eventId, data));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rftool_rf_tx_test_result);
        resultScroller = (ScrollView) findViewById(R.id.resultscroller);
        resultView = (TextView) findViewById(R.id.resultShow);
        testTimes = getIntent().getIntExtra("testtimes", 1);
        testTimer = getIntent().getIntExtra("testtimer", 0);
        margin = getIntent().getIntExtra("margin", 0);
        loadTestItems(RfAgingHelper.getInstance(this));
        tm2 = OplusTelephonyManager2.getInstance(this);
        tm2.registerCallback(getPackageName(), callback);
        tm2.requestForTelephonyEvent(majorSlot(), EVENT_TX_POWER, null);
        showMessage("Test Result:\nBand Number          Set                Get               Result\n");
        showMessage(String.format(getString(R.string.test_hint), testRound) + "\n");
        nextItem();
    }

    /** The production line run's order, with WCDMA before NR: LTE, LTE above band 64, GSM, CDMA, TD-SCDMA. */
    private void loadTestItems(RfAgingHelper helper) {
        long lteBands = getIntent().getLongExtra("ltebands", 0);
        testItems.addAll(helper.setLteItem(lteBands, TAG, 0, 0, 0, false, 0, 0));
        testItems.addAll(helper.setHighLteItem(getIntent().getLongExtra("ltebands_big", 0), TAG, 0, 0, 0, false, 0, 0));
        testItems.addAll(helper.setGsmItem(getIntent().getLongExtra("gsmbands", 0), TAG, 0, 0, 0));
        testItems.addAll(helper.setCdmaItem(getIntent().getLongExtra("cdmabands", 0), TAG, 0, 0));
        testItems.addAll(helper.setTdscdmaItem(getIntent().getLongExtra("tdsbands", 0), TAG, 0, 0));
        testItems.addAll(helper.setWcdmaItem(getIntent().getLongExtra("combinebands", 0), TAG, 0, 0));
        testItems.addAll(helper.setNr5gItem(getIntent().getLongExtra("nrbands", 0), TAG, 0, false, false));
        testItems.addAll(helper.setNr5gHighItem(getIntent().getLongExtra("nrbands_big", 0), TAG, 0));
        Log.d(TAG, "Test item number is: " + testItems.size());
    }

    /** Starts the current item, or ends the round: the next round, or the summary after the last. */
    private void nextItem() {
        if (!running) {
            return;
        }
        if (current >= testItems.size()) {
            failHistory += failItems;
            if (--testTimes > 0 && !testItems.isEmpty()) {
                failItems = "";
                current = 0;
                testRound++;
                showMessage(String.format(getString(R.string.test_hint), testRound) + "\n");
            } else {
                showMessage(failHistory.isEmpty() ? "All Pass!\n" : "Fail Items :\n" + failHistory);
                showMessage("Test End...\n");
                running = false;
                return;
            }
        }
        sendAtCommand(txOnCommand(testItems.get(current)), "tx_on");
    }

    /** The MediaTek forced-Tx command of the item, as the production line run sends it. */
    private static String txOnCommand(VeldaZoItem item) {
        switch (item.type) {
            case 2: // LTE; bands from 33 on, but 65 and 66, take the TDD parameter set
                boolean tdd = item.band >= 33 && item.band != 65 && item.band != 66;
                return "AT+ERFTX=6,0,1," + item.band + ",2," + item.channel + (tdd ? ",0,6,4," : ",1,0,0,")
                        + item.rbStart + ",1,0," + (int) item.power;
            case 6: // NR
                return "AT+EGMC=1,\"NrForcedTx\",1," + item.band + "," + item.bandwidth + "," + item.channel + ","
                        + item.rbStart + ",1,2," + item.rbCount + "," + (int) item.power + ",1";
            case 3: // GSM, its band given as 850 128, 900 1, 1800 8, 1900 16
                int gsmBand = item.band == 850 ? 128 : item.band == 900 ? 1 : item.band == 1800 ? 8 : 16;
                return "AT+ERFTX=2,1," + item.channel + ",4100," + gsmBand + ",5,6,0";
            case 4: // CDMA
                return "AT+ERFTX=13,4," + item.channel + "," + item.band + ",84";
            default: // WCDMA and TD-SCDMA
                return "AT+ERFTX=0,0," + item.band + "," + item.channel + "," + (int) item.power;
        }
    }

    private static String txOffCommand(VeldaZoItem item) {
        switch (item.type) {
            case 2:
                return "AT+ERFTX=6,0,0";
            case 6:
                return "AT+EGMC=1,\"NrForcedTx\",0";
            case 3:
                return "AT+ERFTX=2,0";
            case 4:
                return "AT+ERFTX=13,5";
            default:
                return "AT+ERFTX=0,1";
        }
    }

    /**
     * Asks for the Tx power: NR answers the AT read itself, the others report it as event 5018.
     * GSM has no reading and passes as it is.
     */
    private void readPower(VeldaZoItem item) {
        if (item.type == 3) {
            handlePower(0, false);
            return;
        }
        if (item.type == 6) {
            sendAtCommand(new String[] {NR_POWER, "+EGMC:"}, "nr_power");
        } else {
            String read = item.type == 2 ? "AT+ERFTX=6,1" : item.type == 4 ? "AT+ERFTX=13,3" : "AT+ERFTX=0,3";
            sendAtCommand(new String[] {read, ""}, null);
        }
        handler.sendEmptyMessageDelayed(MSG_POWER_TIME_OUT, 10000);
    }

    private void onReport(int eventId, Bundle data) {
        if (!running) {
            return;
        }
        boolean failed = data.getBoolean("exception");
        if (eventId == EVENT_TX_POWER) {
            int[] result = data.getIntArray("result");
            if (handler.hasMessages(MSG_POWER_TIME_OUT) && !failed && result != null) {
                handlePower(result[1], false);
            }
            return;
        }
        String module = data.getString("module");
        String[] result = data.getStringArray("result");
        if ("tx_on".equals(module)) {
            handler.sendEmptyMessageDelayed(MSG_READ_POWER, testTimer * 1000L);
        } else if ("nr_power".equals(module) && handler.hasMessages(MSG_POWER_TIME_OUT)) {
            // "+EGMC: NrFetchTxPwr,<dBm>"
            handlePower(failed || result == null ? 0 : Integer.parseInt(result[0].split(",")[1].trim()), true);
        } else if ("tx_off".equals(module)) {
            current++;
            nextItem();
        }
    }

    /**
     * Scores the reading and turns Tx off. Readings other than NR come in eighths of a dBm and
     * pass within the margin around the set power; NR passes at or above the set power less the
     * margin; GSM always passes.
     */
    private void handlePower(int reading, boolean nr) {
        handler.removeMessages(MSG_POWER_TIME_OUT);
        VeldaZoItem item = testItems.get(current);
        int power = nr ? reading : reading / 8;
        boolean pass = item.type == 3
                || (power >= item.power - margin && (nr || power <= item.power + margin));
        String row = item.name + "          " + (int) item.power + "          "
                + (item.type == 3 ? "N/A" : String.valueOf(power)) + "          " + (pass ? "PASS" : "FAIL") + "\n";
        if (!pass) {
            failItems += row;
        }
        showMessage(row);
        sendAtCommand(new String[] {txOffCommand(item), ""}, "tx_off");
    }

    private void sendAtCommand(String command, String module) {
        sendAtCommand(new String[] {command, ""}, module);
    }

    /** Event 1001 with the strings as count, string0..; the module comes back with the reply. */
    private void sendAtCommand(String[] strings, String module) {
        Log.d(TAG, "send: " + strings[0] + ", module: " + module);
        Bundle data = new Bundle();
        data.putInt("count", strings.length);
        for (int i = 0; i < strings.length; i++) {
            data.putString("string" + i, strings[i]);
        }
        if (module != null) {
            data.putString("module", module);
        }
        tm2.requestForTelephonyEvent(majorSlot(), EVENT_AT, data);
    }

    /** The major SIM's slot; persist.vendor.radio.simswitch counts from 1. */
    private static int majorSlot() {
        return Math.max(0, SystemProperties.getInt("persist.vendor.radio.simswitch", 1) - 1);
    }

    private void showMessage(String msg) {
        resultView.append(msg);
        resultScroller.post(() -> resultScroller.fullScroll(ScrollView.FOCUS_DOWN));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Tx of an item still under test is turned off on the way out.
        if (running && current < testItems.size()) {
            sendAtCommand(new String[] {txOffCommand(testItems.get(current)), ""}, null);
        }
        running = false;
        tm2.unregisterCallback(callback);
    }
}
