/*
 * Runs a transmit power check over the supported bands read from the RF helper, as a full-screen
 * activity that can return a pass or fail result to its caller. onCreate starts a precondition
 * check, whose results arrive through onResult as message 105 on a background handler thread; a
 * passing check starts the test with message 100. Message 100 initialises the RF helper, reads
 * band support and builds the case list. Messages 101, 103 and 104 then loop over that list:
 * switch the current case's transmitter on, measure and judge it, switch it off, and move on.
 * Display lines are posted to the main thread, and a run ends with an on-screen summary, a direct
 * exit in diagnostic mode, or finishWithResult when the check service reports a quit.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.rftoolkit.TestState;

import app.veldazo.ConditionDetails;
import app.veldazo.RfToolkitUtils;
import app.veldazo.ResultCallback;

import app.radio.info.VeldaZoItem;

import rf.aging.KeepScreenOnActivity;
import rf.aging.PreConditionCheckService;
import rf.aging.RfAgingHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import util.FeatureFlags;
import util.SystemPropertyUtil;

/**
 * Test steps run on a HandlerThread so the sleeps and RF calls in them do not block the main
 * thread. Views are written only on the main thread: in onCreate, or through runnables posted to
 * mPilotHandler or the scroll view.
 */
public class OplusRfToolkitCustomerServiceQcomExt extends KeepScreenOnActivity implements ResultCallback {

    /**
     * When set, runTxPowerTest takes no readings and marks every case PASS with N/A as its
     * reading. Switching the transmitter on and off still happens.
     */
    private static final boolean skipTest = FeatureFlags.isTxPowerCheckSkipped();
    /**
     * When set, GSM cases (type 3) pass without a reading, so their Get column shows 00.00.
     */
    private static final boolean gsmFbrxNotCalibrated = FeatureFlags.isGsmFbrxNotCalibrated();
    private static final String TAG = "OplusRfToolkitCustomerServiceQcomExt";
    private RfAgingHelper rfDevice;
    private Looper looper;
    /**
     * Static, and reassigned by each onCreate. It runs on the HandlerThread started there, so
     * every test step and its sleeps run off the main thread.
     */
    private static Handler testHandler;
    private PreConditionCheckService manager;
    /**
     * Starts true and is only ever cleared: by a failed init, a failed precondition, or exitTest.
     * While it is true, exitTest switches the current transmitter off before deinit.
     */
    private boolean jniInit = true;
    /**
     * Set by resetTestState and cleared by exitTest. Together with a current case, it makes the
     * back key refuse to quit.
     */
    private boolean testRunning = false;
    /**
     * Filled by loadTestItems in band-group order; that order fixes which case each currentIndex
     * value points to.
     */
    private List<VeldaZoItem> testCases = new ArrayList();
    /**
     * Holds only cases judged FAIL. Its size divided by the size of testCases gives the fail rate.
     */
    private List<VeldaZoItem> failedCases = new ArrayList();
    /**
     * Support values read by loadBandConfig and handed to the matching set*Item call. gwcBands
     * feeds the GSM, CDMA and WCDMA lists alike. The NR fields stay 0 without 5G support.
     */
    private long gwcBands = 0;
    private long lteBands = 0;
    private long lteHighBands = 0;
    private long tdsBands = 0;
    private long nr5gBands = 0;
    private long nr5gHighBands = 0;
    /**
     * Half-width of the pass window around the set power; runTxPowerTest shows the arithmetic.
     */
    private int tolerance = 7; // dbm
    /**
     * Passed only to lteSetTxOn.
     */
    private int pathIndex = 1;
    private ScrollView resultScroller;
    private TextView resultView;
    /**
     * FAIL lines joined with no separator. The summary's FAIL markup supplies the line breaks
     * between them.
     */
    private String failedText = "";
    /**
     * Failed case names, each followed by ';'. Returned as PHENOMENON when the fail rate is below
     * 80.
     */
    private String failBandInfo = "";
    private String lastResultLine = "";
    /**
     * Formats a reading given in hundredths with two integer and two fraction digits, e.g. 512
     * becomes 5.12, shown as 05.12.
     */
    private DecimalFormat powerFormat = new DecimalFormat("00.00");
    /**
     * -1 means no case yet; nextCase moves it to 0 for the first case.
     */
    private int currentIndex = -1;
    /**
     * Read from the DIAGNOSTIC_MODEL_TEST extra. When set, the end of the list and a failed
     * precondition call exitTest instead of showing a summary or dialog.
     */
    private boolean isDiagnosticModelTest = false;
    private boolean isSupport5G = false;
    /**
     * Created during construction on the main thread, so its posts run there. appendResult and
     * showSummary use it to reach the views from the handler thread.
     */
    private final Handler mPilotHandler = new Handler();
    /**
     * Non-empty once a precondition fails. finishWithResult then reports it ahead of any band
     * result.
     */
    private String preConditionError = "";

    /**
     * Stops pending test steps and starts recovery, without switching the transmitter off or
     * calling deinit. The back-key quit dialog calls it.
     */
    private void finishTest() {
        removeTestMessages();
        manager.startRecovery();
    }

    /**
     * Called from onCreate before the check starts. currentIndex -1 makes the first nextCase
     * return index 0, and testRunning true lets the back key refuse to quit while a case is
     * current.
     */
    private void resetTestState() {
        testRunning = true;
        currentIndex = -1;
        resultView.setText("");
        failedText = "";
        failBandInfo = "";
        lastResultLine = "";
        preConditionError = "";
        appendResult("Start PA Check");
        appendResult("Please waiting for initing env...");
    }

    /**
     * Measures one case on the handler thread and appends its result line. For each radio type it
     * reads power up to three times. A reading passes when it lies within tolerance of the set
     * power, with power divided by 10 and the reading in hundredths. Example: power 230 gives
     * 23.0, so the window runs from (23.0 - 7) * 100 = 1600 to (23.0 + 7) * 100 = 3000. A reading
     * of 2315 passes and shows as 23.15.
     */
    private void runTxPowerTest(VeldaZoItem caseItem) {
        Log.d(TAG, "test tx power for case:" + caseItem.toString() + ", skip = " + skipTest);
        // Stays 0 when measuring is skipped or the type is unknown. With judgeResult still 0, the
        // case is then marked FAIL unless skipTest is set.
        int txPowerValue = 0;
        int judgeResult = 0;
        if (!skipTest) {
            if (caseItem.type == 2) {
                //This is a LTE Band test case
                for (int i = 0; i < 3; i++) {

                    txPowerValue = rfDevice.lteGetTxAdc(caseItem.band, 2, caseItem.channel, caseItem.dlChannel, caseItem.power, caseItem.antenna);
                    if ((txPowerValue >= ((caseItem.power / 10.0 - tolerance) * 100)) && (txPowerValue <= ((caseItem.power / 10.0 + tolerance) * 100))) {
                        judgeResult = 1;
                        break;
                    } else {
                        // On a miss, the transmitter is cycled off and then on again, with one
                        // second of sleep after each, before the next read. These sleeps hold the
                        // handler thread, so no other test message runs meanwhile.
                        rfDevice.lteSetTxOn(caseItem.band, 2, caseItem.channel, caseItem.dlChannel, caseItem.power, false, caseItem.antenna, caseItem.txConfig, pathIndex);
                        sleepMs(500L);
                        sleepMs(500L);
                        Log.d(TAG, "LteSetTxOn 111! ");
                        rfDevice.lteSetTxOn(caseItem.band, 2, caseItem.channel, caseItem.dlChannel, caseItem.power, true, caseItem.antenna, caseItem.txConfig, pathIndex);
                        sleepMs(1000L);
                    }
                }
                Log.d(TAG, "Get LTE Tx Power = " + txPowerValue);
            } else if (caseItem.type == 0) {
                //This is a WCDMA Band test case
                for (int i = 0; i < 3; i++) {
                    txPowerValue = rfDevice.wcdmaGetTxAdc(caseItem.band, caseItem.channel, caseItem.dlChannel, caseItem.power, caseItem.antenna);
                    if ((txPowerValue >= ((caseItem.power / 10.0 - tolerance) * 100)) && (txPowerValue <= ((caseItem.power / 10.0 + tolerance) * 100))) {
                        judgeResult = 1;
                        break;
                    } else {
                        rfDevice.wcdmaSetTxOn(caseItem.band, caseItem.channel, caseItem.dlChannel, caseItem.power, false, caseItem.antenna);
                        sleepMs(500L);
                        sleepMs(500L);
                        rfDevice.wcdmaSetTxOn(caseItem.band, caseItem.channel, caseItem.dlChannel, caseItem.power, true, caseItem.antenna);
                        sleepMs(1000L);
                    }
                }
                Log.d(TAG, "Get WCDMA Tx Power = " + txPowerValue);
            } else if (caseItem.type == 3) {
                //This is a GSM Band test case
                if (gsmFbrxNotCalibrated) {
                    Log.d(TAG, "GSM FBRX is not calibration, report PASS even no power measured");
                    judgeResult = 1;
                } else {
                    for (int i = 0; i < 3; i++) {
                        txPowerValue = rfDevice.gsmGetTxAdc(caseItem.band, caseItem.channel, caseItem.power, caseItem.antenna);
                        if ((txPowerValue >= ((caseItem.power / 10.0 - tolerance) * 100)) && (txPowerValue <= ((caseItem.power / 10.0 + tolerance) * 100))) {
                            judgeResult = 1;
                            break;
                        } else {
                            rfDevice.gsmSetTxOn(caseItem.band, caseItem.channel, caseItem.power, false, caseItem.antenna);
                            sleepMs(500L);
                            sleepMs(500L);
                            rfDevice.gsmSetTxOn(caseItem.band, caseItem.channel, caseItem.power, true, caseItem.antenna);
                            sleepMs(1000L);
                        }
                    }
                    Log.d(TAG, "Get GSM Tx Power = " + txPowerValue);
                }

            } else if (caseItem.type == 4) {
                //This is a CDMA Band test case
                for (int i = 0; i < 3; i++) {

                    txPowerValue = rfDevice.cdmaGetTxAdc(caseItem.band, caseItem.channel, caseItem.power, caseItem.antenna);
                    if ((txPowerValue >= ((caseItem.power / 10.0 - tolerance) * 100)) && (txPowerValue <= ((caseItem.power / 10.0 + tolerance) * 100))) {
                        judgeResult = 1;
                        break;
                    } else {
                        rfDevice.cdmaSetTxOn(caseItem.band, caseItem.channel, caseItem.power, false, caseItem.antenna);
                        sleepMs(500L);
                        sleepMs(500L);
                        rfDevice.cdmaSetTxOn(caseItem.band, caseItem.channel, caseItem.power, true, caseItem.antenna);
                        sleepMs(1000L);
                    }
                }
                Log.d(TAG, "Get CDMA Tx Power = " + txPowerValue);
            } else if (caseItem.type == 1) {
                //This is a TDSCDMA Band test case
                for (int i = 0; i < 3; i++) {

                    txPowerValue = rfDevice.tdscdmaGetTxAdc(caseItem.band, caseItem.channel, caseItem.power, caseItem.antenna);

                    if ((txPowerValue >= ((caseItem.power / 10.0 - tolerance) * 100)) && (txPowerValue <= ((caseItem.power / 10.0 + tolerance) * 100))) {
                        judgeResult = 1;
                        break;
                    } else {
                        rfDevice.tdscdmaSetTxOn(caseItem.band, caseItem.channel, caseItem.power, false, caseItem.antenna);
                        sleepMs(500L);
                        sleepMs(500L);
                        rfDevice.tdscdmaSetTxOn(caseItem.band, caseItem.channel, caseItem.power, true, caseItem.antenna);
                        sleepMs(1000L);
                    }
                }
                Log.d(TAG, "Get TDS-CDMA Tx Power = " + txPowerValue);
            } else if (caseItem.type == 6) {
                //This is a NR5G Band test case
                for (int i = 0; i < 3; i++) {

                    txPowerValue = rfDevice.nr5gGetTxAdc(caseItem.band, caseItem.bandwidth, caseItem.channel, caseItem.dlChannel, caseItem.power, caseItem.antenna);
                    if ((txPowerValue >= ((caseItem.power / 10.0 - tolerance) * 100)) && (txPowerValue <= ((caseItem.power / 10.0 + tolerance) * 100))) {
                        judgeResult = 1;
                        break;
                    } else {
                        rfDevice.nr5gSetTxOn(caseItem.band, caseItem.bandwidth, caseItem.channel, caseItem.dlChannel, caseItem.power, false, caseItem.antenna, caseItem.txConfig);
                        sleepMs(500L);
                        sleepMs(500L);
                        rfDevice.nr5gSetTxOn(caseItem.band, caseItem.bandwidth, caseItem.channel, caseItem.dlChannel, caseItem.power, true, caseItem.antenna, caseItem.txConfig);
                        sleepMs(1000L);
                    }
                }
                Log.d(TAG, "Get NR5G Tx Power = " + txPowerValue);
            } else {
                // Any other type takes no reading, so the case is recorded as FAIL with 00.00.
                Log.d(TAG, "Nwtyper erro");
            }
        }

        // The result line uses runs of spaces as columns; appendResult turns them into &nbsp; so
        // they are kept. The PASS or FAIL word at the end is what ends the line on screen.
        if (skipTest) {
            lastResultLine = caseItem.name + "               " + caseItem.power / 10.0 + "               " +
                    "N/A               " + "PASS";
        } else if (judgeResult == 0) {
            lastResultLine = caseItem.name + "               " + caseItem.power / 10.0 + "               " + powerFormat.format(txPowerValue / 100.0) + "               FAIL";
            // Kept for the summary, the returned band list and the fail rate.
            failedText += lastResultLine;
            failBandInfo += caseItem.name + ";";
            failedCases.add(caseItem);
        } else {
            lastResultLine = caseItem.name + "               " + caseItem.power / 10.0 + "               " + powerFormat.format(txPowerValue / 100.0) + "               PASS";
        }
        appendResult(lastResultLine);
    }

    /**
     * Cancels the test-step messages 100, 101, 103 and 104 so the loop stops. Message 105 from the
     * check service is not removed.
     */
    private void removeTestMessages() {
        testHandler.removeMessages(100);
        testHandler.removeMessages(101);
        testHandler.removeMessages(103);
        testHandler.removeMessages(104);
    }

    /**
     * Handles each test step on the HandlerThread. The case loop is 101, then 103, then 104, then
     * 101 again, with each step sending the next. So only one case is active at a time, and
     * removing these messages stops the loop.
     */
    private class TestHandler extends Handler {

        public TestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage1:" + msg.what);
            switch (msg.what) {
                // 100: RF init and case loading, sent only after a passing precondition result.
                case 100:
                    if (initTestEnv()) {
                        testCases.clear();
                        failedCases.clear();
                        loadTestItems();
                        // 101 cannot run until this handleMessage returns, so the header lines
                        // below are posted before any result line.
                        testHandler.sendEmptyMessage(101);
                        appendResult("Test Case:");
                        appendResult("Band Number          Set                Get               Result");
                        appendResult("=========================================");
                    } else {
                        appendResult("Init fail, Please exit and retry!");
                    }
                    break;
                // 101: advance to the next case and switch its transmitter on; 600 ms later, 103
                // measures it. At the end of the list the run shows the summary, or exits directly
                // in diagnostic mode.
                case 101:
                    VeldaZoItem caseItem = nextCase();
                    Log.d(TAG, "willTest:" + caseItem);
                    if (caseItem != null) {
                        setTxPowerOn(true);
                        testHandler.sendEmptyMessageDelayed(103, 600L);
                    } else {
                        if (isDiagnosticModelTest) {
                            exitTest();
                        } else {
                            showFinalSummary();
                        }
                    }
                    break;
                // 103: measure the current case, then send 104 after 500 ms to switch it off.
                case 103:
                    VeldaZoItem caseItem1 = currentCase();
                    if (caseItem1 != null) {
                        runTxPowerTest(caseItem1);
                        testHandler.sendEmptyMessageDelayed(104, 500L);
                    }
                    break;
                // 104: switch off before 101 advances the index, because setTxPowerOn acts on
                // whichever case is current.
                case 104:
                    setTxPowerOn(false);
                    testHandler.sendEmptyMessage(101);

                    break;
                // 105: a precondition result forwarded by onResult. Action 0 with quit and PASS
                // starts the test. Action 0 with FAIL records the failed item without starting the
                // test. Any other action with quit stops the loop, switches the transmitter off
                // and finishes with a result.
                case 105:
                    ConditionDetails detail = (ConditionDetails) msg.obj;
                    Log.d(TAG, "condition check detail = " + detail);
                    if (detail.action == 0) {
                        if (detail.quit && detail.status == TestState.PASS) {
                            testHandler.sendEmptyMessage(100);
                        } else if (detail.status == TestState.FAIL) {
                            // skip turning tx off on exit
                            jniInit = false;
                            // Makes finishWithResult report NA followed by this detail.
                            preConditionError = detail.detail;
                            Log.e(TAG, "precondition check fail:" + detail.description);
                            appendResult("Check " + detail.detail + " failure." + getResources().getString(R.string.rftoolkit_retry_note));
                            if (isDiagnosticModelTest) {
                                exitTest();
                            } else {
                                new AlertDialog.Builder(OplusRfToolkitCustomerServiceQcomExt.this)
                                        .setTitle(getResources().getString(R.string.title_tips))
                                        .setMessage(getResources().getString(R.string.rftoolkit_precondition_fail) + detail.detail)
                                        .setPositiveButton(getResources().getString(R.string.button_ok),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // After OK, passes exitTest as the action of the
                                                        // RfToolkitUtils quit dialog.
                                                        RfToolkitUtils.showQuitDialogWithAction(OplusRfToolkitCustomerServiceQcomExt.this, () -> exit());
                                                    }

                                                    private void exit() {
                                                        exitTest();
                                                    }
                                                })
                                        .show();
                            }
                        }
                    } else {
                        // Stops the loop first, so no queued 101 can switch on another case after
                        // the transmitter is turned off.
                        if (detail.quit) {
                            removeTestMessages();
                            setTxPowerOn(false);
                            finishWithResult();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Posted so the scroll runs in a later main-thread message, after setText has returned.
     */
    private void scrollToBottom() {
        resultScroller.post(new Runnable() {

            public void run() {
                resultScroller.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Used by showSummary so the start of the summary is what is shown.
     */
    private void scrollToTop() {
        resultScroller.post(new Runnable() {

            public void run() {
                resultScroller.fullScroll(View.FOCUS_UP);
            }
        });
    }

    /**
     * Builds the case list in a fixed order: GSM, CDMA, WCDMA, TD-SCDMA, LTE, LTE high, then the
     * two NR lists when 5G is supported. Items are appended, so the caller clears testCases first.
     */
    private void loadTestItems() {
        List<VeldaZoItem> gsmItems = rfDevice.setGsmItem(gwcBands, TAG, 0, 0, 0);
        List<VeldaZoItem> cdmaItems = rfDevice.setCdmaItem(gwcBands, TAG, 0, 0);
        List<VeldaZoItem> wcdmaItems = rfDevice.setWcdmaItem(gwcBands, TAG, 0, 0);
        List<VeldaZoItem> tdsItems = rfDevice.setTdscdmaItem(tdsBands, TAG, 0, 0);
        List<VeldaZoItem> lteItems = rfDevice.setLteItem(lteBands, TAG, 0, 0, 0, false, 0, 0);
        List<VeldaZoItem> lteHighItems = rfDevice.setLteHighItem(lteHighBands, TAG, 0, 0);
        testCases.addAll(gsmItems);
        testCases.addAll(cdmaItems);
        testCases.addAll(wcdmaItems);
        testCases.addAll(tdsItems);
        testCases.addAll(lteItems);
        testCases.addAll(lteHighItems);
        if (isSupport5G) {
            List<VeldaZoItem> nr5gItems = rfDevice.setNr5gItem(nr5gBands, TAG, 0, false, false);
            List<VeldaZoItem> nr5gHighItems = rfDevice.setNr5gHighItem(nr5gHighBands, TAG, 1);
            testCases.addAll(nr5gItems);
            testCases.addAll(nr5gHighItems);
            Log.d(TAG, "Set nr5g test item band " + nr5gBands);
        }
        Log.d(TAG, "Test item number is: " + testCases.size());
    }

    /**
     * Sets the activity result and finishes, in order of priority. A recorded precondition error
     * gives code 2 with PHENOMENON set to NA, a comma and the detail. Otherwise a fail rate of 80
     * or more gives 2 with NA. Otherwise any failed band gives 2 with the failed names. Otherwise
     * the code is 1 with no data. Example: 1 failed of 3 is round(33.3) = 33, below 80, so
     * PHENOMENON is that one name followed by ';'.
     */
    private void finishWithResult() {
        int resultCode;
        Intent data;
        if (!preConditionError.isEmpty()) {
            data = new Intent();
            data.putExtra("PHENOMENON", "NA," + preConditionError);
            resultCode = 2;
        } else {
            // An empty list counts as 100 percent failed here, which yields the NA result.
            int failRate = testCases.isEmpty() ? 100 : Math.round(((float) failedCases.size()) / ((float) testCases.size()) * 100);
            Log.d(TAG, "failed case rate = " + failRate + "%  (" + failedCases.size() + "/" + testCases.size() + ").");
            if (failRate >= 80) {
                data = new Intent();
                data.putExtra("PHENOMENON", "NA");
                resultCode = 2;
            } else {
                if (failBandInfo.length() > 0) {
                    data = new Intent();
                    data.putExtra("PHENOMENON", failBandInfo);
                    resultCode = 2;
                } else {
                    resultCode = 1;
                    data = null;
                }
            }
        }

        Log.d(TAG, "setTestResult code:" + resultCode + ",mFailBandInfo:" + failBandInfo + ", mPreConditionError:" + preConditionError);
        setResult(resultCode, data);
        finish();

    }

    /**
     * Rebuilds the whole display from the current plain text on every call, because getText
     * returns text without the earlier markup. Spaces are turned into &nbsp; before the font tags
     * are added, so the spaces inside those tags stay intact. Every ":" and every "Test", "Please"
     * and "Fail" also gets a line break.
     */
    private void appendResult(final String appendString) {
        // Posted to the main thread, so calls from the handler thread keep their order. Lines are
        // joined with no separator, and breaks come from the replacements. For example, 'Test
        // Case:' gets a break from its ':' before the header, and each result line ends at its
        // PASS or FAIL.
        mPilotHandler.post(new Runnable() {

            public void run() {
                String strPart = resultView.getText().toString();
                strPart += appendString;
                // These replacements run over the whole text on every call, so earlier PASS, FAIL
                // and keyword markup is rebuilt each time.
                strPart = strPart.replaceAll("Test", "<br/>Test");
                strPart = strPart.replaceAll("Please", "<br/>Please");
                strPart = strPart.replaceAll(" ", "&nbsp;");
                strPart = strPart.replaceAll("FAIL", "<font color='#FF0000'>FAIL</font><br/>");
                strPart = strPart.replaceAll("PASS", "<font color='#00EC00'>PASS</font><br/>");
                strPart = strPart.replaceAll("Fail", "<br/>Fail");
                strPart = strPart.replaceAll(":", ":<br/>");
                strPart = strPart.replaceAll("=========================================", "<br/>=========================================<br/>");
                resultView.setText(Html.fromHtml(strPart));
                scrollToBottom();
            }
        });
    }

    /**
     * Replaces the display instead of appending to it. PGREENSTART and PGREENEND are markers that
     * become font tags only after spaces have been escaped, so the retry note can be coloured
     * without the tag's own space being turned into &nbsp;.
     */
    private void showSummary(final String summary) {
        // Posted to the main thread like appendResult, but without the ':' or keyword line-break
        // replacements. Breaks come only from explicit br tags and the PASS and FAIL markup.
        mPilotHandler.post(new Runnable() {

            public void run() {
                String strPart = summary;
                strPart = strPart.replaceAll(" ", "&nbsp;");
                strPart = strPart.replaceAll("FAIL", "<font color='#FF0000'>FAIL</font><br/>");
                strPart = strPart.replaceAll("PASS", "<font color='#00EC00'>PASS</font><br/>");
                strPart = strPart.replaceAll("PGREENSTART", "<font color='#00EC00'>");
                strPart = strPart.replaceAll("PGREENEND", "</font>");
                strPart = strPart.replaceAll("=========================================",
                        "<br/>=========================================<br/>");
                resultView.setText(Html.fromHtml(strPart));
                scrollToTop();
            }
        });
    }

    /**
     * Builds the end-of-run screen from failedText and the fail rate. Example: 8 failed of 10
     * rounds to 80, so the green retry note replaces FAIL in the title; 7 of 10 gives 70 and 'Test
     * Result: FAIL'. With no cases the ratio is 0/0, NaN, which Math.round turns into 0, and the
     * empty failedText gives PASS.
     */
    private void showFinalSummary() {
        int failRate = Math.round(((float) failedCases.size()) / ((float) testCases.size()) * 100);
        Log.d(TAG, "failed case rate = " + failRate + "%  (" + failedCases.size() + "/" + testCases.size() + ").");
        if (failedText.length() > 0) {
            String failSummary = "Test Result: FAIL";
            if (failRate >= 80) {
                failSummary = "Test Result:PGREENSTART"
                        + getResources().getString(R.string.rftoolkit_retry_note)
                        + "PGREENEND</font><br/>";
            }
            // The failed lines follow a header and separator. Each FAIL in them becomes red with a
            // line break after it.
            failSummary += "<br/>"
                    + "Band Number          Set                Get               Result"
                    + "=========================================" + failedText;
            showSummary(failSummary);
        } else {
            showSummary("Test Result: PASS");
        }
    }

    /**
     * Runs on the handler thread; an interrupt is logged and ends the sleep early.
     */
    private void sleepMs(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Log.e(TAG, "threadSleep InterruptedException! ");
        }
    }

    /**
     * Ends the run. It stops the loop, switches off the current case's transmitter while jniInit
     * is true, deinitialises with the same argument init used, and starts recovery. It is called
     * at the end of the list in diagnostic mode and from the precondition-fail paths.
     */
    private void exitTest() {
        Log.i(TAG, "exitTest:" + testRunning + ",mJniInit:" + jniInit);
        removeTestMessages();
        testRunning = false;
        if (jniInit) {
            // disable power
            VeldaZoItem curCase = null;
            // currentIndex may be -1 or past the end, and then there is no case to turn off.
            if (currentIndex >= 0 && currentIndex < testCases.size()) {
                curCase = testCases.get(currentIndex);
            }
            if (curCase != null) {
                Log.e(TAG, "Turn off : " + curCase);
                int setTxPowerResult = -1;
                // Repeats until the setter returns a non-negative value, for up to 5 attempts, so
                // exitTest does not continue while the transmitter is still reported as on.
                for (int attempt = 0; setTxPowerResult < 0 && attempt < 5; attempt++) {
                    if (curCase.type == 2) {
                        setTxPowerResult = rfDevice.lteSetTxOn(
                                curCase.band, 2, curCase.channel, curCase.dlChannel, curCase.power, false, curCase.antenna, curCase.txConfig,
                                pathIndex);
                    } else if (curCase.type == 0) {
                        setTxPowerResult = rfDevice.wcdmaSetTxOn(
                                curCase.band, curCase.channel, curCase.dlChannel, curCase.power, false, curCase.antenna);
                    } else if (curCase.type == 3) {
                        setTxPowerResult = rfDevice.gsmSetTxOn(
                                curCase.band, curCase.channel, curCase.power, false, curCase.antenna);
                    } else if (curCase.type == 4) {
                        setTxPowerResult = rfDevice.cdmaSetTxOn(
                                curCase.band, curCase.channel, curCase.power, false, curCase.antenna);
                    } else if (curCase.type == 1) {
                        setTxPowerResult = rfDevice.tdscdmaSetTxOn(
                                curCase.band, curCase.channel, curCase.power, false, curCase.antenna);
                    } else if (curCase.type == 6) {
                        setTxPowerResult = rfDevice.nr5gSetTxOn(
                                curCase.band, curCase.bandwidth, curCase.channel, curCase.dlChannel, curCase.power, false, curCase.antenna, curCase.txConfig);
                    }
                }
            }
        }

        // exit diag
        Log.i(TAG, "ODDI_INIT_FTM:");
        // Runs even when jniInit is false, as after a failed precondition where init was never
        // called.
        rfDevice.deinit(3);
        jniInit = false;
        manager.startRecovery();
    }

    /**
     * Reads the supported bands per radio group into the fields used by loadTestItems. The NR
     * queries run only with 5G support, leaving those fields at 0 otherwise.
     */
    private void loadBandConfig() {
        gwcBands = rfDevice.getSupportBand((short) 4);
        Log.d(TAG, "get GWCBands band" + gwcBands);
        tdsBands = rfDevice.getSupportBand((short) 1);
        Log.d(TAG, "get TdsBands band" + tdsBands);
        lteBands = rfDevice.getSupportBand((short) 2);
        Log.d(TAG, "get mLteBands band" + lteBands);
        lteHighBands = rfDevice.getSupportBand((short) 5);
        Log.d(TAG, "get mLteBands high band" + lteHighBands);

        if (isSupport5G) {
            nr5gBands = rfDevice.getSupportBand((short) 6);
            Log.d(TAG, "get mNr5gBands band" + nr5gBands);
            nr5gHighBands = rfDevice.getSupportBand((short) 7);
            Log.d(TAG, "get mNr5gHighBands high band" + nr5gHighBands);
        }
    }

    /**
     * Returns false when init reports a negative value; on success it loads the band config.
     * jniInit is not set to true here, so success relies on its starting value.
     */
    private boolean initTestEnv() {
        Log.d(TAG, "initTestEnv...");
        if (rfDevice.init(3, isSupport5G) < 0) {
            jniInit = false;
            Log.d(TAG, "initDiag fail");
        } else {
            loadBandConfig();
        }
        return jniInit;
    }

    /**
     * Must run before resetTestState, which writes to resultView.
     */
    private void bindViews() {
        setContentView(R.layout.activity_rftool_rf_customer_test);
        resultScroller = ((ScrollView) findViewById(R.id.resultscroller));
        resultView = (TextView) findViewById(R.id.resultShow);
    }

    /**
     * Advances on every call, even past the end, and returns null there. The 101 step treats null
     * as the end of the list.
     */
    public VeldaZoItem nextCase() {
        currentIndex++;
        if (currentIndex >= 0 && currentIndex < testCases.size()) {
            return testCases.get(currentIndex);
        }
        return null;
    }

    /**
     * Returns null before the first case and after the last. setTxPowerOn and the back key both
     * rely on this.
     */
    public VeldaZoItem currentCase() {
        if (currentIndex >= 0 && currentIndex < testCases.size()) {
            return testCases.get(currentIndex);
        }
        return null;
    }


    /**
     * Switches the current case's transmitter only when its txOn differs from the request, so
     * repeated calls do nothing. Each radio type tries up to three times until the setter returns
     * anything other than -1. Unlike exitTest, any other negative value ends the retries.
     */
    public void setTxPowerOn(boolean enable) {
        VeldaZoItem cItem = currentCase();
        if (cItem == null || cItem.txOn == enable) {
            return;
        }
        Log.d(TAG, "setTxPoweron mBandnumb:" + cItem.band + ";ch:" + cItem.channel + ";dl:" + cItem.dlChannel + ";mTxPwr:" + (int) cItem.power + ",bw:" + cItem.bandwidth);
        int setTxPowerResult = 0;
        if (cItem.type == 2) {
            for (int i = 0; i < 3; i++) {
                setTxPowerResult =
                        rfDevice.lteSetTxOn(
                                cItem.band, 2, cItem.channel, cItem.dlChannel, cItem.power, enable, cItem.antenna,
                                cItem.txConfig,
                                pathIndex);
                if (setTxPowerResult != -1) {
                    break;
                }
            }
            if (setTxPowerResult == -1) {
                Log.d(TAG, "Set LTE Tx Power on Fails!");
            }
        } else if (cItem.type == 0) {
            for (int i = 0; i < 3; i++) {
                setTxPowerResult = rfDevice.wcdmaSetTxOn(
                        cItem.band, cItem.channel, cItem.dlChannel, cItem.power, enable, cItem.antenna);
                if (setTxPowerResult != -1) {
                    break;
                }
            }
            if (setTxPowerResult == -1) {
                Log.d(TAG, "Set WCDMA Tx Power on Fails!");
            }
        } else if (cItem.type == 3) {
            for (int i = 0; i < 3; i++) {
                setTxPowerResult = rfDevice.gsmSetTxOn(
                        cItem.band, cItem.channel, cItem.power, enable, cItem.antenna);
                if (setTxPowerResult != -1) {
                    break;
                }
            }
            if (setTxPowerResult == -1) {
                Log.d(TAG, "Set GSM Tx Power on Fails!");
            }
        } else if (cItem.type == 4) {
            for (int i = 0; i < 3; i++) {
                setTxPowerResult = rfDevice.cdmaSetTxOn(
                        cItem.band, cItem.channel, cItem.power, enable, cItem.antenna);
                if (setTxPowerResult != -1) {
                    break;
                }
            }
            if (setTxPowerResult == -1) {
                Log.d(TAG, "Set CDMA Tx Power on Fails!");
            }
        } else if (cItem.type == 1) {
            for (int i = 0; i < 3; i++) {
                setTxPowerResult = rfDevice.tdscdmaSetTxOn(
                        cItem.band, cItem.channel, cItem.power, enable, cItem.antenna);
                if (setTxPowerResult != -1) {
                    break;
                }
            }
            if (setTxPowerResult == -1) {
                Log.d(TAG, "Set TDS-CDMA Tx Power on Fails!");
            }
        } else if (cItem.type == 6) {
            //This is a NR5G Band test case
            for (int i = 0; i < 3; i++) {
                setTxPowerResult = rfDevice.nr5gSetTxOn(
                        cItem.band, cItem.bandwidth, cItem.channel, cItem.dlChannel, cItem.power, enable, cItem.antenna,
                        cItem.txConfig);
                if (setTxPowerResult != -1) {
                    break;
                }
            }
            if (setTxPowerResult == -1) {
                Log.d(TAG, "Set NR5G Tx Power on Fails!");
            }
        } else {
            Log.d(TAG, "the error NW type! ");
        }
        // Records the requested state even when every attempt returned -1 or the type is unknown.
        cItem.txOn = enable;
        Log.d(TAG, "Case under test:" + cItem.name
                +";testing:" + cItem.txOn + ",on:" + enable);
    }


    /**
     * Called by the check service. Posting message 105 keeps result handling on the handler
     * thread, in order with the test steps.
     */
    @Override
    public void onResult(ConditionDetails detail) {
        testHandler.obtainMessage(105, detail).sendToTarget();
    }

    @SuppressLint("IntentDosDetector")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rfDevice = RfAgingHelper.getInstance(OplusRfToolkitCustomerServiceQcomExt.this);
        isSupport5G = FeatureFlags.isNrSupported();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        isDiagnosticModelTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        Log.d(TAG, "mIsDiagnosticModelTest0:" + isDiagnosticModelTest);
        manager = PreConditionCheckService.getInstance(this);
        manager.setListener(this);
        bindViews();
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        this.looper = thread.getLooper();
        testHandler = this.looper != null ? new TestHandler(this.looper) : null;

        resetTestState();
        SystemPropertyUtil.setTestModeProp("true");

        manager.startThread();
        manager.startCheck();
    }

    @Override
    protected void onDestroy() {
        // Clears the test-mode property set in onCreate and detaches from the check service.
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        SystemPropertyUtil.setTestModeProp("false");
        manager.clearListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is refused with a toast while a case is current and the run is active. Otherwise a
        // quit dialog is shown whose action is finishTest. Before the first case or after the
        // last, currentCase is null, so quitting is allowed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentCase() != null && testRunning) {
                Toast.makeText(this, "PA check is running, can't exit!", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                RfToolkitUtils.showQuitDialogWithAction(this, () -> finishTest());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
