/*
 * Runs a repeated RF transmit aging test over GSM, CDMA, WCDMA, TD-SCDMA and LTE items, plus NR5G
 * items when the NR feature flag is on. For each item it turns transmit on, waits, reads back the
 * Tx power and checks it against the set level within a margin. onCreate reads the settings from
 * the launching Intent, then resetResults builds the item list on a single-thread executor and
 * starts the first item through setTxOn. Each item then passes through applyTxPower, a delayed
 * handler message, and an executor task that runs testTxPower, handleTestResult and setTxOn in
 * turn, so the list is walked in order and restarted for the requested number of rounds. Results
 * are appended as HTML on the UI thread by showMessage, and holding both volume keys stops the
 * loop, turns the current transmitter off and closes the screen after a countdown.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import app.veldazo.KeyEventInterceptor;
import app.veldazo.RfToolkitUtils;

import rf.aging.KeepScreenOnActivity;
import rf.aging.RfAgingHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.SystemPropertyUtil;
import util.FeatureFlags;

import app.radio.info.VeldaZoItem;

/**
 * All test state lives in instance fields shared by the main thread (handler, key events, dialog)
 * and the executor worker; the running flag is checked between steps, so a stop takes effect at
 * the next step boundary rather than in the middle of an RF call.
 */
public class OplusRfToolkitAgingSubTestQcomExt extends KeepScreenOnActivity implements View.OnClickListener {
    /**
     * Read once when the class loads. When set, every retry loop accepts its first reading and
     * every item is reported as an N/A PASS row, with no measured value.
     */
    private final static boolean skipPowerCheck = FeatureFlags.isTxPowerCheckSkipped();
    /**
     * Applies only to GSM items: their first reading is accepted, but unless skipPowerCheck is
     * also set the row still prints the measured value, followed by PASS.
     */
    private final static boolean skipGsmCheck = FeatureFlags.isGsmPowerCheckSkipped();
    private final KeyEventInterceptor lifecycleHelper = new KeyEventInterceptor(this, "OplusRfToolkitAgingSubTestQcomExt", null);
    /**
     * Built during activity construction on the main thread, so the default constructor binds it
     * to the main looper; it both drives the test loop through MSG_TURNON_TXPOWER and runs the UI
     * updates posted by showMessage.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "handleMessage msg:" + msg.what);
            switch (msg.what) {
                // Sent by applyTxPower testTimer seconds after Tx is turned on. The measurement is
                // handed to the executor because it sleeps for seconds and calls into the RF
                // helper, which would otherwise block the UI thread.
                case MSG_TURNON_TXPOWER:
                    handler.removeMessages(MSG_TURNON_TXPOWER);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Each step rechecks running, so a volume-key stop or the final round
                            // ending inside setTxOn halts the chain before the next step. setTxOn
                            // schedules the next message, which keeps the loop going.
                            if (running) {
                                testTxPower();
                            }
                            if (running) {
                                handleTestResult();
                            }
                            if (running) {
                                setTxOn();
                            }
                        }
                    });
                    break;
            }
        }
    };
    private RfAgingHelper rfManager;
    private TextView resultView;
    private int dlChannel;
    private int ulChannel;
    private int startRb;
    private int rbNumber;
    private int band;
    /**
     * Power extras from the Intent, passed unchanged to the RfAgingHelper item factories in
     * loadTestItems.
     */
    private int ltePower = 0;
    private int wcdmaPower = 0;
    private int gsmLowBandPower = 0;
    private int gsmHighBandPower = 0;
    private int cdmaPower = 0;
    private int tdsPower = 0;
    private int channelSet = 0;
    private int testTimer;
    private int testTimes;
    private int powerMargin;
    private int sleepTimer;
    /**
     * These three flags are filled in initViews, before loadTestItems reads them on the executor.
     */
    private boolean isKunlunProject = false;
    private boolean supportLteB28b = false;
    private boolean supportNrB28b = false;
    /**
     * Cleared when the last round ends or when both volume keys stop the test; read by the
     * executor steps and by onKeyDown to decide between the exit dialog and an immediate finish.
     */
    private boolean running = true;
    /**
     * Key-down state of each volume key, set in onKeyDown and cleared in onKeyUp, so the stop
     * action needs both keys held at the same moment.
     */
    private boolean volumeUpPressed = false;
    private boolean volumeDownPressed = false;
    /**
     * Ordered GSM, CDMA, WCDMA, TD-SCDMA, LTE, LTE high, then NR5G and NR5G high. Progress is kept
     * only in each item's tested flag, and the methods here take the current item to be the first
     * one whose flag is false.
     */
    private List<VeldaZoItem> testItems = new ArrayList<VeldaZoItem>();
    /**
     * Round number shown in the test hint; setTxOn sets it to 1 on its first call and increments
     * it each time the list restarts.
     */
    private int testRound = 0;
    /**
     * Band masks from the Intent. combineBands feeds the GSM, CDMA and WCDMA factories, and each
     * other mask feeds its own radio type.
     */
    private long combineBands = 0;
    private long lteBands = 0;
    private long lteHighBands = 0;
    private long tdsBands = 0;
    private long nr5gBands = 0;
    private long nr5gHighBands = 0;
    /**
     * bandWidth is passed on every LTE call, while NR calls use each item's own bandwidth;
     * nrBandWidth only goes to the NR item factories.
     */
    private int nrBandWidth;
    private int bandWidth;
    /**
     * failItems collects the FAIL rows of the current round, failHistory accumulates them over all
     * rounds, and lastResult holds the row of the item just handled, which handleTestResult
     * prints.
     */
    private String failItems = "";
    private String lastResult = "";
    private String failHistory = "";
    private ScrollView resultScroller;
    /**
     * Formats a reading given in hundredths: 2250 / 100.0 = 22.5 prints as 22.50, and 550 prints
     * as 05.50.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00.00");
    /**
     * Static, but onCreate assigns a new single-thread executor each time, so the tasks of one
     * screen run one after another on a single worker thread.
     */
    private static ExecutorService executor = null;
    private boolean nr5gEnabled = false;
    private static final int MSG_TURNON_TXPOWER = 103;

    /**
     * Marks the current item tested and prints lastResult. The current index is the count of
     * leading tested items: with flags [true, true, false, false] it is 2, so item 2 is marked.
     * When every item is already tested nothing is marked, but lastResult is still printed.
     */
    private void handleTestResult() {
        int items = 0;
        for (VeldaZoItem item : testItems) {
            if (item.tested) {
                items++;
            } else {
                break;
            }
        }
        Log.d("OplusRfToolkitAgingSubTestQcomExt", "handleTestResult:items=" + items);
        if (items < testItems.size()) {
            testItems.get(items).tested = true;
        }
        showMessage(lastResult);
    }

    /**
     * setContentView runs here, after onCreate has requested the no-title window feature, as
     * Android requires.
     */
    private void initViews() {
        setContentView(R.layout.activity_rftool_rf_tx_test_result);
        resultScroller = (ScrollView) findViewById(R.id.resultscroller);
        resultView = (TextView) findViewById(R.id.resultShow);
        // Read here rather than at declaration; onCreate calls resetResults after initViews, so
        // loadTestItems on the executor sees these values.
        isKunlunProject = FeatureFlags.isKunlunProject();
        supportLteB28b = FeatureFlags.isLteB28bSupported();
        supportNrB28b = FeatureFlags.isNrB28bSupported();
        Log.d("OplusRfToolkitAgingSubTestQcomExt", "isKunlunProject = " + isKunlunProject);
        Log.d("OplusRfToolkitAgingSubTestQcomExt", "Support LTE B28B = " + supportLteB28b + "Support NR B28B = " + supportNrB28b);
    }

    /**
     * Measures the Tx power of one item whose transmitter applyTxPower has already turned on, sets
     * lastResult and appends FAIL rows to failItems. item.power is in tenths and readings are in
     * hundredths, so with item.power 230 and powerMargin 2 the accepted range is (23.0 − 2) × 100
     * = 2100 to (23.0 + 2) × 100 = 2500. Every listed radio type then turns its Tx off.
     */
    private void runTestItem(final VeldaZoItem item) {
        int power = 0;
        boolean result = false;
        if (skipPowerCheck) {
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "skip tx power test = " + skipPowerCheck);
        }
        switch (item.type) {
            case 2: // LTE
                // The loop breaks on the first in-range reading. After five misses, result stays
                // false and power holds the fifth reading, which is the value the FAIL row shows.
                // Between misses, Tx is switched off and on with one-second pauses.
                for (int i = 0; i < 5; i++) {
                    power = rfManager.lteGetTxAdc(item.band, bandWidth, item.channel, item.dlChannel, item.power, item.antenna);
                    if (!skipPowerCheck && (power < (item.power / 10.0 - powerMargin) * 100 || power > (item.power / 10.0 + powerMargin) * 100)) {
                        sleepSeconds(1);
                        rfManager.lteSetTxOn(item.band, bandWidth, item.channel, item.dlChannel, item.power, false, item.antenna, item.txConfig, rbNumber);
                        sleepSeconds(1);
                        rfManager.lteSetTxOn(item.band, bandWidth, item.channel, item.dlChannel, item.power, true, item.antenna, item.txConfig, rbNumber);
                    } else {
                        Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get LTE Tx Power success!");
                        result = true;
                        break;
                    }
                }
                sleepSeconds(1);
                // Tx is turned off whether or not the check passed, so the next item is switched
                // on by applyTxPower from the off state.
                rfManager.lteSetTxOn(item.band, bandWidth, item.channel, item.dlChannel, item.power, false, item.antenna, item.txConfig, rbNumber);
                Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get LTE Tx Power = " + power);

                if (!skipPowerCheck) {
                    if (result) {
                        // Rows are fixed-width text: the name, the set power in whole units (230 →
                        // 23.0), the reading through decimalFormat, then PASS or FAIL. showMessage
                        // later turns the spaces and the PASS/FAIL words into HTML.
                        lastResult = item.name + "                 " + (item.power) / 10.0 + "               " + decimalFormat.format(
                                power / 100.0) + "               PASS";
                    } else {
                        lastResult = item.name + "                 " + (item.power) / 10.0 + "               " + decimalFormat.format(
                                power / 100.0) + "               FAIL";
                        // FAIL rows are joined with no separator; the line break comes from
                        // showMessage, which adds one after every FAIL.
                        failItems += lastResult;
                    }
                } else {
                    lastResult = item.name + "                 " + (item.power) / 10.0 + "               N/A               PASS";
                }
                break;
            case 0: // WCDMA
                for (int i = 0; i < 5; i++) {
                    power = rfManager.wcdmaGetTxAdc(item.band, item.channel, item.dlChannel, item.power, item.antenna);
                    if (!skipPowerCheck && (power < (item.power / 10.0 - powerMargin) * 100 || power > (item.power / 10.0 + powerMargin) * 100)) {
                        sleepSeconds(1);
                        rfManager.wcdmaSetTxOn(item.band, item.channel, item.dlChannel, item.power, false, item.antenna);
                        sleepSeconds(1);
                        rfManager.wcdmaSetTxOn(item.band, item.channel, item.dlChannel, item.power, true, item.antenna);
                    } else {
                        Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get WCDMA Tx Power success!");
                        result = true;
                        break;
                    }
                }
                sleepSeconds(1);
                rfManager.wcdmaSetTxOn(item.band, item.channel, item.dlChannel, item.power, false, item.antenna);
                Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get WCDMA Tx Power = " + power);
                if (!skipPowerCheck) {
                    if (result) {
                        lastResult = item.name + "                     " + (item.power) / 10.0 + "               " + decimalFormat.format(
                                power / 100.0) + "               PASS";
                    } else {
                        lastResult = item.name + "                     " + (item.power) / 10.0 + "               " + decimalFormat.format(
                                power / 100.0) + "               FAIL";
                        failItems += lastResult;
                    }
                } else {
                    lastResult = item.name + "                 " + (item.power) / 10.0 + "               N/A               PASS";
                }
                break;
            case 3: // GSM
                for (int i = 0; i < 5; i++) {
                    power = rfManager.gsmGetTxAdc(item.band, item.channel, item.power, item.antenna);
                    // The GSM range check is bypassed when either skip flag is set, so the first
                    // reading ends the loop.
                    if (!skipGsmCheck && !skipPowerCheck && (power < (item.power / 10.0 - powerMargin) * 100 || power > (item.power / 10.0 + powerMargin) * 100)) {
                        sleepSeconds(1);
                        rfManager.gsmSetTxOn(item.band, item.channel, item.power, false, item.antenna);
                        sleepSeconds(1);
                        rfManager.gsmSetTxOn(item.band, item.channel, item.power, true, item.antenna);
                    } else {
                        Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get GSM Tx Power success!" + power);
                        result = true;
                        break;
                    }
                }
                sleepSeconds(1);
                rfManager.gsmSetTxOn(item.band, item.channel, item.power, false, item.antenna);
                if (skipPowerCheck) {
                    lastResult = item.name + "                 " + (item.power) / 10.0 + "               N/A               PASS";
                } else {
                    if (result) {
                        lastResult = item.name + "                    " + (item.power) / 10.0 + "               " + decimalFormat.format(
                                power / 100.0) + "              PASS";
                    } else {
                        lastResult = item.name + "                    " + (item.power) / 10.0 + "               " + decimalFormat.format(
                                power / 100.0) + "              FAIL";
                        failItems += lastResult;
                    }
                }
                Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get GSM Tx Power = " + power);
                break;
            case 1: // TDS-CDMA
                for (int i = 0; i < 5; i++) {
                    power = rfManager.tdscdmaGetTxAdc(item.band, item.channel, item.power, item.antenna);
                    if (!skipPowerCheck && (power < (item.power / 10.0 - powerMargin) * 100 || power > (item.power / 10.0 + powerMargin) * 100)) {
                        sleepSeconds(1);
                        rfManager.tdscdmaSetTxOn(item.band, item.channel, item.power, false, item.antenna);
                        sleepSeconds(1);
                        rfManager.tdscdmaSetTxOn(item.band, item.channel, item.power, true, item.antenna);
                    } else {
                        Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get TDS-CDMA Tx Power success!");
                        result = true;
                        break;
                    }
                }
                sleepSeconds(1);
                rfManager.tdscdmaSetTxOn(item.band, item.channel, item.power, false, item.antenna);
                Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get TDS-CDMA Tx Power = " + power);
                if (skipPowerCheck) {
                    lastResult = item.name + "                 " + (item.power) / 10.0 + "               N/A               PASS";
                } else {
                    if (result) {
                        lastResult = item.name + "                  " + (item.power) / 10.0 + "               " + decimalFormat.format(
                                power / 100.0) + "               PASS";
                    } else {
                        lastResult = item.name + "                  " + (item.power) / 10.0 + "               " + decimalFormat.format(
                                power / 100.0) + "               FAIL";
                        failItems += lastResult;
                    }
                }
                break;
            case 4: // CDMA
                for (int i = 0; i < 5; i++) {
                    power = rfManager.cdmaGetTxAdc(item.band, item.channel, item.power, item.antenna);
                    if (!skipPowerCheck && (power < (item.power / 10.0 - powerMargin) * 100 || power > (item.power / 10.0 + powerMargin) * 100)) {
                        sleepSeconds(1);
                        rfManager.cdmaSetTxOn(item.band, item.channel, item.power, false, item.antenna);
                        sleepSeconds(1);
                        rfManager.cdmaSetTxOn(item.band, item.channel, item.power, true, item.antenna);
                    } else {
                        Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get CDMA Tx Power success!");
                        result = true;
                        break;
                    }
                }
                sleepSeconds(1);
                rfManager.cdmaSetTxOn(item.band, item.channel, item.power, false, item.antenna);
                Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get CDMA Tx Power = " + power);
                if (skipPowerCheck) {
                    lastResult = item.name + "                 " + (item.power) / 10.0 + "               N/A               PASS";
                } else {
                    if (result) {
                        lastResult = item.name + "                    " + (item.power) / 10.0 + "               " + decimalFormat.format(
                                power / 100.0) + "               PASS";
                    } else {
                        lastResult = item.name + "                    " + (item.power) / 10.0 + "               " + decimalFormat.format(
                                power / 100.0) + "               FAIL";
                        failItems += lastResult;
                    }
                }
                break;
            case 6: // NR5G, measured once without retries
                // Only a single reading is taken, using the item's own bandwidth rather than the
                // Intent bandwidth used for LTE.
                power = rfManager.nr5gGetTxAdc(item.band, item.bandwidth, item.channel, item.dlChannel, item.power, item.antenna);
                Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get NR5G Tx Power = " + power);
                if (skipPowerCheck || (power >= (item.power / 10.0 - powerMargin) * 100 && power <= (item.power / 10.0 + powerMargin) * 100)) {
                    Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get NR5G Tx Power success!");
                    result = true;
                }
                rfManager.nr5gSetTxOn(item.band, item.bandwidth, item.channel, item.dlChannel, item.power, false, item.antenna, item.txConfig);
                Log.d("OplusRfToolkitAgingSubTestQcomExt", "Get NR5G Tx Power = " + power);
                // Preset to the N/A PASS row, which survives only when skipPowerCheck is set;
                // otherwise the block below replaces it with a measured PASS or FAIL row.
                lastResult = item.name + "                 " + (item.power) / 10.0 + "               N/A               PASS";
                if (!skipPowerCheck) {
                    if (result) {
                        lastResult = item.name + "                  " + (item.power) / 10.0 + "               " + decimalFormat.format(
                                power / 100.0) + "               PASS";
                    } else {
                        lastResult = item.name + "                  " + (item.power) / 10.0 + "               " + decimalFormat.format(
                                power / 100.0) + "               FAIL";
                        failItems += lastResult;
                    }
                }
                break;
            default:
                // An unknown type leaves lastResult as it was, so handleTestResult prints the
                // previous item's row again.
                Log.d("OplusRfToolkitAgingSubTestQcomExt", "Nwtyper erro");
                break;
        }
        // A further one-second pause after every item, including unknown types, before
        // handleTestResult prints the row.
        sleepSeconds(1);
    }

    private void scrollToBottom() {
        // Posted to the ScrollView so the scroll runs after the text just set has been laid out.
        resultScroller.post(new Runnable() {
            @Override
            public void run() {
                resultScroller.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Builds testItems from the RfAgingHelper factories, using the band masks and power extras
     * from the Intent. NR5G lists are added only when nr5gEnabled. Items are appended, so
     * resetResults clears the list first to avoid duplicates.
     */
    private void loadTestItems() {
        List<VeldaZoItem> itemsGsm = rfManager.setGsmItem(combineBands, "RfToolkitAgingSubTestQcomExt", band, gsmLowBandPower,
                gsmHighBandPower);
        List<VeldaZoItem> itemsCdma = rfManager.setCdmaItem(combineBands, "RfToolkitAgingSubTestQcomExt", band, cdmaPower);
        List<VeldaZoItem> itemsWcdma = rfManager.setWcdmaItem(combineBands, "RfToolkitAgingSubTestQcomExt", band, wcdmaPower);
        List<VeldaZoItem> itemsTds = rfManager.setTdscdmaItem(tdsBands, "RfToolkitAgingSubTestQcomExt", band, tdsPower);
        // Only the LTE factory receives channelSet, the LTE B28B flag and the Intent's UL and DL
        // channels.
        List<VeldaZoItem> itemsLte = rfManager.setLteItem(lteBands, "RfToolkitAgingSubTestQcomExt", band, ltePower, channelSet,
                supportLteB28b, ulChannel, dlChannel);
        List<VeldaZoItem> itemsLtehigh = rfManager.setLteHighItem(lteHighBands, "RfToolkitAgingSubTestQcomExt", band, ltePower);
        testItems.addAll(itemsGsm);
        testItems.addAll(itemsCdma);
        testItems.addAll(itemsWcdma);
        testItems.addAll(itemsTds);
        testItems.addAll(itemsLte);
        testItems.addAll(itemsLtehigh);
        if (nr5gEnabled) {
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "Set nr5g test item band " + nr5gBands);
            List<VeldaZoItem> items5g = rfManager.setNr5gItem(nr5gBands, "RfToolkitAgingSubTestQcomExt", nrBandWidth,
                    isKunlunProject, supportNrB28b);
            List<VeldaZoItem> items5gHigh = rfManager.setNr5gHighItem(nr5gHighBands, "RfToolkitAgingSubTestQcomExt", nrBandWidth);
            testItems.addAll(items5g);
            testItems.addAll(items5gHigh);
        }
        Log.d("OplusRfToolkitAgingSubTestQcomExt", ("Test item number is: " + testItems.size()));

    }

    /**
     * Advances the loop. It turns on Tx for the first untested item through applyTxPower, or ends
     * a round once all items are tested. With testTimes 3, the first two round ends drop it to 2
     * and 1 and restart the list, and the third drops it to 0 and prints the summary. A missing
     * extra (0) stops after one round because 0 − 1 ≤ 0.
     */
    private void setTxOn() {
        int items = 0;
        int mtestBand = 0;
        for (VeldaZoItem item : testItems) {
            if (!item.tested) {
                mtestBand = item.band;
                break;
            }
            items++;
        }
        VeldaZoItem item;
        Log.d("OplusRfToolkitAgingSubTestQcomExt", "SetTxOn : Case number have to be test = " + items);
        Log.d("OplusRfToolkitAgingSubTestQcomExt", "SetTxOn : mTestCase.size() = " + testItems.size());
        Log.d("OplusRfToolkitAgingSubTestQcomExt", "SetTxOn : Case Band have to be test = " + mtestBand);
        // items reaches the list size only when every item is flagged tested.
        if (items < testItems.size()) {
            // Only the first call of the test prints the round-1 hint here; later rounds print it
            // in the restart branch below.
            if (testRound == 0) {
                testRound++;
                showMessage(String.format(getResources().getString(R.string.test_hint), testRound));

            }
            item = testItems.get(items);
        } else {
            // testTimes counts the remaining rounds and drops by one per completed round.
            testTimes--;
            if (testTimes <= 0) {
                if (failItems.length() > 0) {
                    // The last round's fails are added to failHistory here, because the restart
                    // branch that normally does it is skipped.
                    failHistory += failItems;
                    showMessage("Fail Items :");
                    showMessage(failItems);
                    showMessage("Test Times :" + testRound);
                    showMessage("Fail Item Count :");
                    showMessage(failHistory);
                } else {
                    showMessage("                 All Pass!");
                }
                // Clearing running stops the executor chain, and it makes onKeyDown finish the
                // screen at once instead of showing the exit dialog.
                running = false;
                showMessage("Test End...");
                return;
            }
            // All flags are reset so the next round walks the list from the first item again.
            for (VeldaZoItem item1 : testItems) {
                item1.tested = false;
            }
            if (failItems.length() > 0) {
                showMessage("<br/>Fail Items :");
                showMessage(failItems);
            }
            // Done before failItems is emptied, so failHistory keeps every round's FAIL rows in
            // order.
            failHistory += failItems;
            failItems = "";
            testRound++;
            showMessage(String.format(getResources().getString(R.string.test_hint), testRound));
            // The pause between rounds runs on the executor worker, so the UI keeps updating
            // meanwhile.
            sleepSeconds(sleepTimer);
            item = testItems.get(0);
        }
        applyTxPower(item);
    }

    /**
     * Turns the item's Tx on, retrying up to five times while the helper returns -1, then
     * schedules MSG_TURNON_TXPOWER after testTimer seconds for the measurement. A result of -4
     * marks the item nvReadFailed and prepares its failure row; testTxPower then skips measuring
     * it, and handleTestResult prints that row.
     */
    private void applyTxPower(final VeldaZoItem item) {
        int set_power = 0;
        switch (item.type) {
            case 2: // LTE
                // Any result other than -1 ends the retries, including -4.
                for (int i = 0; i < 5; i++) {
                    set_power = rfManager.lteSetTxOn(item.band, bandWidth, item.channel, item.dlChannel, item.power, true, item.antenna, item.txConfig, rbNumber);
                    if (set_power != -1) {
                        break;
                    }
                }
                if (set_power == -4) {
                    item.nvReadFailed = true;
                    failItems = failItems + item.name + "\t\tRead NV data FAIL";
                    lastResult = item.name + "\t\t               " + (item.power) / 10.0 + "            Read NV data FAIL";
                } else if (set_power == -1) {
                    // After five -1 results only a log line is written; the item is still measured
                    // when the delayed message fires.
                    Log.d("OplusRfToolkitAgingSubTestQcomExt", "Set LTE Tx Power on Fails!");
                }
                break;
            case 0: // WCDMA
                for (int i = 0; i < 5; i++) {
                    set_power = rfManager.wcdmaSetTxOn(item.band, item.channel, item.dlChannel, item.power, true, item.antenna);
                    if (set_power != -1) {
                        break;
                    }
                }
                if (set_power == -4) {
                    item.nvReadFailed = true;
                    failItems = failItems + item.name + "\t\tRead NV data FAIL";
                    lastResult = item.name + "\t\t               " + (item.power) / 10.0 + "            Read NV data FAIL";
                } else if (set_power == -1) {
                    Log.d("OplusRfToolkitAgingSubTestQcomExt", "Set WCDMA Tx Power on Fails!");
                }
                break;
            case 3: // GSM
                for (int i = 0; i < 5; i++) {
                    set_power = rfManager.gsmSetTxOn(item.band, item.channel, item.power, true, item.antenna);
                    Log.d("OplusRfToolkitAgingSubTestQcomExt",
                            "Set gsm Tx Power on mBandnumb =" + item.band + "mChannel =" + item.channel + "power = " + item.power);
                    if (set_power != -1) {
                        break;
                    }
                }
                if (set_power == -4) {
                    item.nvReadFailed = true;
                    failItems = failItems + item.name + "\t\tRead NV data FAIL";
                    lastResult = item.name + "\t\t               " + (item.power) / 10.0 + "            Read NV data FAIL";
                } else if (set_power == -1) {
                    Log.d("OplusRfToolkitAgingSubTestQcomExt", "Set GSM Tx Power on Fails!");
                }
                break;
            case 4: // CDMA
                for (int i = 0; i < 5; i++) {
                    set_power = rfManager.cdmaSetTxOn(item.band, item.channel, item.power, true, item.antenna);
                    if (set_power != -1) {
                        break;
                    }
                }
                if (set_power == -4) {
                    item.nvReadFailed = true;
                    failItems = failItems + item.name + "\t\tRead NV data FAIL";
                    lastResult = item.name + "\t\t               " + (item.power) / 10.0 + "            Read NV data FAIL";
                } else if (set_power == -1) {
                    Log.d("OplusRfToolkitAgingSubTestQcomExt", "Set CDMA Tx Power on Fails!");
                }
                break;
            case 1: // TDS-CDMA
                for (int i = 0; i < 5; i++) {
                    set_power = rfManager.tdscdmaSetTxOn(item.band, item.channel, item.power, true, item.antenna);
                    if (set_power != -1) {
                        break;
                    }
                }
                if (set_power == -4) {
                    item.nvReadFailed = true;
                    failItems = failItems + item.name + "\t\tRead NV data FAIL";
                    lastResult = item.name + "\t\t               " + (item.power) / 10.0 + "            Read NV data FAIL";
                } else if (set_power == -1) {
                    Log.d("OplusRfToolkitAgingSubTestQcomExt", "Set TDS-CDMA Tx Power on Fails!");
                }
                break;
            case 6: // NR5G
                for (int i = 0; i < 5; i++) {
                    set_power = rfManager.nr5gSetTxOn(item.band, item.bandwidth, item.channel, item.dlChannel, item.power, true, item.antenna, item.txConfig);
                    if (set_power != -1) {
                        break;
                    }
                }
                if (set_power == -4) {
                    item.nvReadFailed = true;
                    failItems = failItems + item.name + "\t\tRead NV data FAIL";
                    lastResult = item.name + "\t\t               " + (item.power) / 10.0 + "            Read NV data FAIL";
                } else if (set_power == -1) {
                    Log.d("OplusRfToolkitAgingSubTestQcomExt", "Set NR5G Tx Power on Fails!");
                }
                break;
            default:
                Log.d("OplusRfToolkitAgingSubTestQcomExt", "the error NW type! ");
        }
        Log.d("OplusRfToolkitAgingSubTestQcomExt", "Ant under test:" + item.antenna);
        Log.d("OplusRfToolkitAgingSubTestQcomExt", "Case under test:" + item.name);
        // Removing first keeps at most one pending measurement. With testTimer 0, the message is
        // queued without delay.
        handler.removeMessages(MSG_TURNON_TXPOWER);
        handler.sendEmptyMessageDelayed(MSG_TURNON_TXPOWER, testTimer * 1000);
    }

    /**
     * Can be called from any thread because the update is posted to the main-thread handler; the
     * posts run in call order. The text is rebuilt as HTML: spaces become non-breaking, FAIL turns
     * red and PASS gray, each followed by a line break, and breaks are put before Test and Fail,
     * after every colon and around the separator line.
     */
    private void showMessage(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The current text is read back from the view and combined with msg, so the
                // replacements run over the accumulated output as well as the new message.
                StringBuilder sb = new StringBuilder(resultView.getText().toString());
                sb.append(msg);
                String temp = sb.toString();
                temp = temp.replaceAll("Test", "<br/>Test");
                temp = temp.replaceAll(" ", "&nbsp;");
                temp = temp.replaceAll("FAIL", "<font color='#FF0000'>FAIL</font><br/>");
                temp = temp.replaceAll("PASS", "<font color='#636363'>PASS</font><br/>");
                temp = temp.replaceAll("Fail", "<br/>Fail");
                temp = temp.replaceAll(":", ":<br/>");
                temp = temp.replaceAll("=========================================",
                        "<br/>=========================================<br/>");
                resultView.setText(Html.fromHtml(temp));
                scrollToBottom();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Resets the counters and the view, queues the table header, then on the executor reloads the
     * items and starts the first one. The header posts are queued on the main thread before the
     * worker begins, so they appear ahead of any row.
     */
    private void resetResults() {
        testRound = 0;
        resultView.setText("");
        failItems = "";
        lastResult = "";
        showMessage("Test Result:");
        showMessage("Band Number          Set                Get               Result");
        showMessage("=========================================");
        // List loading runs on the same worker that later walks the list, and each step is skipped
        // once running is false.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    testItems.clear();
                    loadTestItems();
                }
                if (running) {
                    setTxOn();
                }
            }
        });
    }

    /**
     * Measures the current item unless applyTxPower marked it nvReadFailed; in that case
     * lastResult already holds its failure row. Nothing is measured when every item is tested.
     */
    private void testTxPower() {
        int items = 0;
        for (VeldaZoItem item : testItems) {
            if (item.tested) {
                items++;
            } else {
                break;
            }
        }
        Log.d("OplusRfToolkitAgingSubTestQcomExt", "TestTxPower:testItems=" + items);
        if (items < testItems.size()) {
            if (!testItems.get(items).nvReadFailed) {
                runTestItem(testItems.get(items));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rfManager and executor must be set before resetResults, which queues work on the
        // executor that uses the helper.
        rfManager = RfAgingHelper.getInstance(this);
        executor = Executors.newSingleThreadExecutor();
        nr5gEnabled = FeatureFlags.isNrSupported();
        // Requested before initViews calls setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        Intent intent = getIntent();
        // All extras are read inside one try. If a read throws, it and the reads after it leave
        // their fields at the declared defaults, and the test still starts.
        try {
            lteBands = intent.getLongExtra("ltebands", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get lte band" + lteBands);
            lteHighBands = intent.getLongExtra("ltehighbands", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get lte higt band" + lteHighBands);
            combineBands = intent.getLongExtra("combinebands", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get gwc band" + combineBands);
            tdsBands = intent.getLongExtra("tdsbands", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mTdsBands band" + tdsBands);
            testTimes = intent.getIntExtra("testtimes", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mTestTimes" + testTimes);
            testTimer = intent.getIntExtra("testtimer", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mTestTimer" + testTimer);
            sleepTimer = intent.getIntExtra("sleeptimer", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mSleepTimer" + sleepTimer);
            powerMargin = intent.getIntExtra("margin", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mPowerMargin" + powerMargin);
            startRb = intent.getIntExtra("startrb", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mStartRB" + startRb);
            rbNumber = intent.getIntExtra("rbnumber", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mRBNumber" + rbNumber);
            bandWidth = intent.getIntExtra("bandwidth", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mBandWidth" + bandWidth);
            ulChannel = intent.getIntExtra("ulchannel", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mLteUlChannel" + ulChannel);
            dlChannel = intent.getIntExtra("dlchannel", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mLteDlChannel" + dlChannel);
            // band defaults to 1000 when the extra is absent, and the value is passed to the GSM,
            // CDMA, WCDMA, TD-SCDMA, LTE and LTE high factories.
            band = intent.getIntExtra("band", 1000);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mBand" + band);
            ltePower = intent.getIntExtra("ltepwr", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mLtePwr" + ltePower);
            wcdmaPower = intent.getIntExtra("wcdmapwr", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mWcdmaPwr" + wcdmaPower);
            gsmLowBandPower = intent.getIntExtra("gsmlbpwr", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mGsmLBPwr" + gsmLowBandPower);
            gsmHighBandPower = intent.getIntExtra("gsmhbpwr", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mGsmHBPwr" + gsmHighBandPower);
            cdmaPower = intent.getIntExtra("cdmapwr", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mCdmaPwr" + cdmaPower);
            tdsPower = intent.getIntExtra("tdspwr", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mTdsPwr" + tdsPower);
            channelSet = intent.getIntExtra("channelset", 0);
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "get channelset" + channelSet);
            // NR extras are read only under the same flag that makes loadTestItems add NR items.
            if (nr5gEnabled) {
                nr5gBands = intent.getLongExtra("5gBands", 0);
                Log.d("OplusRfToolkitAgingSubTestQcomExt", "get nr5gbands" + nr5gBands);
                nr5gHighBands = intent.getLongExtra("5gHighBands", 0);
                Log.d("OplusRfToolkitAgingSubTestQcomExt", "get nr5ghighbands" + nr5gHighBands);
                nrBandWidth = intent.getIntExtra("nrbw", 0);
                Log.d("OplusRfToolkitAgingSubTestQcomExt", "get mNrBandWidth" + nrBandWidth);
            }
        } catch (Exception ex) {
            Log.d("OplusRfToolkitAgingSubTestQcomExt", "Extra fail.");
        }
        initViews();
        resetResults();
        // Set to true here and back to false in onDestroy.
        SystemPropertyUtil.setRfToolkitRunning("true");
    }

    /**
     * Blocks the calling thread, which for every caller here is the executor worker. An interrupt
     * ends the sleep early and is ignored, and the log line still runs.
     */
    private void sleepSeconds(int timer) {
        try {
            Thread.sleep(timer * 1000);
        } catch (InterruptedException ie) {
        }
        Log.d("OplusRfToolkitAgingSubTestQcomExt", "threadSleepSec time " + timer);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Log.d("OplusRfToolkitAgingSubTestQcomExt", "onCreateDialog...");
        if (id == 101) {
            final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
                    "Close").setMessage("Exiting test environment,please wait.").setCancelable(false).create();
            new CountDownTimer(15000, 1000) {
                public void onTick(long millisUntilFinished) {
                    dialog.setMessage("Wait for exit test environment: " + millisUntilFinished / 1000);
                }

                public void onFinish() {
                    dialog.cancel();
                    OplusRfToolkitAgingSubTestQcomExt.this.finish();
                }
            }.start();
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        // Releases the RF helper, resets the key lock mode and clears the running property on
        // every destroy, whether the test ended normally or was stopped.
        super.onDestroy();
        Log.e("OplusRfToolkitAgingSubTestQcomExt", "Deinit.");
        rfManager.deinit(3);
        RfToolkitUtils.setKeyLockMode("OplusRfToolkitAgingSubTestQcomExt", getApplicationContext(), 0);
        SystemPropertyUtil.setRfToolkitRunning("false");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeUpPressed = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeDownPressed = true;
        }
        // Both volume keys held together stop the test and turn the current Tx off
        if (volumeUpPressed && volumeDownPressed) {
            int items = 0;
            int result = -1;
            // Removing the message prevents a new measurement from being queued; a cycle already
            // on the executor sees running as false at its next check.
            handler.removeMessages(MSG_TURNON_TXPOWER);
            for (VeldaZoItem item : testItems) {
                if (item.tested) {
                    items++;
                } else {
                    break;
                }
            }
            // The first untested item is the one the loop is working on; its Tx may still be on
            // from applyTxPower.
            if (items < testItems.size() && testItems.size() > 0 && running) {
                running = false;
                VeldaZoItem item = testItems.get(items);
                Log.e("OplusRfToolkitAgingSubTestQcomExt", "onDestroy Turn off : " + item.name);
                // The turn-off call is repeated, up to five times, until it returns a non-negative
                // result, before the exit dialog appears.
                for (int attempt = 0; result < 0 && attempt < 5; attempt++) {
                    switch (item.type) {
                        case 2: // LTE
                            result = rfManager.lteSetTxOn(item.band, bandWidth, item.channel, item.dlChannel, item.power, false, item.antenna, item.txConfig, rbNumber);
                            break;
                        case 0: // WCDMA
                            result = rfManager.wcdmaSetTxOn(item.band, item.channel, item.dlChannel, item.power, false, item.antenna);
                            break;
                        case 3: // GSM
                            result = rfManager.gsmSetTxOn(item.band, item.channel, item.power, false, item.antenna);
                            break;
                        case 4: // CDMA
                            result = rfManager.cdmaSetTxOn(item.band, item.channel, item.power, false, item.antenna);
                            break;
                        case 1: // TDS-CDMA
                            result = rfManager.tdscdmaSetTxOn(item.band, item.channel, item.power, false, item.antenna);
                            break;
                        case 6: // NR5G
                            result = rfManager.nr5gSetTxOn(item.band, item.bandwidth, item.channel, item.dlChannel, item.power, false, item.antenna, item.txConfig);
                            break;
                        default:
                            break;
                    }
                }
                showDialog(101);
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("OplusRfToolkitAgingSubTestQcomExt", "onKeyUp KEY:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeUpPressed = false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeDownPressed = false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("OplusRfToolkitAgingSubTestQcomExt", "onPause");
        // Paired with onResume, so the interceptor is registered only while this screen is in the
        // foreground.
        lifecycleHelper.unregisterInterceptor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on every resume, matching the unregister in onPause.
        lifecycleHelper.registerInterceptor(7);
    }
}
