/*
 * Runs a transmit power check on each band that FtmManager reports, showing PASS or FAIL per band
 * and then an overall result. Every step is a message on one Handler: environment checks, init,
 * band discovery that fills testItems, then for each item a cycle of TX on, a delayed power read
 * with retries, TX off, and advance to the next item. Each FtmManager call takes a reply Message
 * whose Bundle carries "result" (0 for success) plus "keyInt" or "keyLong". itemIndex, retryCount
 * and each item's txOn flag are shared by these messages and tie the cycle together. With
 * DIAGNOSTIC_MODEL_TEST the activity returns a result code and finishes instead of showing the
 * summary.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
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

import app.veldazo.FtmManager;

import app.engineer.telephony.OplusTelephonyReflect;

import app.radio.info.VeldaZoItem;

import util.FeatureFlags;

import util.SystemPropertyUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The back key is refused while an item is under test, and onDestroy tears the run down through
 * exitTest.
 */
public class RfToolkitCustomerServiceQcomExt extends Activity {

    /**
     * Decides whether the NR5G band queries are sent and which band reply starts the run.
     */
    private static final boolean mSupport5G = FeatureFlags.isNrSupported();
    private static final boolean mSetPowerClassThree = FeatureFlags.isPowerClassThree();
    private ScrollView resultScroller;
    private FtmManager testController;
    private TextView resultView;
    /**
     * Half-width of the pass window, in dB, around the item's set power.
     */
    private int tolerance = 7;
    /**
     * Written into a type 2 item's power just before its TX off job.
     */
    private int defaultSetValue = 24;
    /**
     * Mode argument passed to every TX job and send call.
     */
    private int txMode = 1;
    /**
     * Counts power reads and re-tries for the current item and is reset only when a new item
     * starts, so read failures and out-of-window retries share the limit of 3.
     */
    private int retryCount = 0;
    /**
     * Position of the item under test: -1 before the first item, and at least testItems.size()
     * once the list is used up.
     */
    private int itemIndex = -1;
    /**
     * Band masks taken from "keyLong" in each mode reply and passed to the matching build call.
     */
    private long gwcBandKey = 0L;
    private long lteBandKey = 0L;
    private long lteHighBandKey = 0L;
    private long tdsBandKey = 0L;
    private long nr5gBandKey = 0L;
    private long nr5gHighBandKey = 0L;
    /**
     * Cleared when init fails or the environment check refuses to run; exitTest sends the current
     * item with power 0 only while this is true.
     */
    private boolean jniInit = true;
    /**
     * Set by startTest and cleared only by exitTest, so a second exitTest returns early.
     */
    private boolean running = false;
    private boolean sim1Inserted = false;
    private boolean sim2Inserted = false;
    /**
     * When true, onDestroy turns airplane mode off.
     */
    private boolean airplaneModeEnabled = false;
    /**
     * Read from the DIAGNOSTIC_MODEL_TEST intent extra; chooses returning a result code over the
     * on-screen summary.
     */
    private boolean diagnosticModelTest = false;
    /**
     * Accumulated FAIL lines; any content here makes the whole run fail.
     */
    private String failBands = "";
    /**
     * Failed item names, each followed by ';' (for example "B1;B3;"), returned as PHENOMENON.
     */
    private String failBandInfo = "";
    private String resultLine = "";
    private String devDiagProperty = "";
    private List<VeldaZoItem> testItems = new ArrayList<>();
    /**
     * Two integer digits and two decimals, so a reading of 2350 shows as 23.50 and 530 as 05.30.
     */
    private DecimalFormat powerFormat = new DecimalFormat("00.00");

    /**
     * Built on the activity's thread, so every case below and every runnable posted through it
     * runs there, one at a time, in queue order.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            logDebug("handleMessage what:" + message.what);

            switch (message.what) {
                // 1000 runs the environment checks queued by startTest.
                case 1000:
                    initTestEnv();
                    break;
                // Advances to the next item and switches its TX on; past the last item it ends the
                // run.
                case EVENT_START_TEST:
                    // Each new item starts with a fresh retry budget.
                    retryCount = 0;
                    VeldaZoItem nextItem = nextTestItem();
                    logDebug("handleMessage will test items:" + nextItem);

                    if (nextItem != null) {
                        // An item that is already transmitting is left alone, so a repeated start
                        // does not send a second on job.
                        if (nextItem.txOn) {
                            return;
                        }

                        // Type 2 items are forced to bandwidth 2 before every job on them; the
                        // read, off and exit paths do the same.
                        if (nextItem.type == 2) {
                            nextItem.bandwidth = 2;
                        }

                        testController.runSetTxPowerJob(nextItem, 1, 1, txMode, handler.obtainMessage(EVENT_SET_TX_POWER_ON_DONE));
                        nextItem.txOn = true;
                    } else {
                        // In diagnostic mode the activity returns 2 if any band failed and 1
                        // otherwise, then finishes.
                        if (diagnosticModelTest) {
                            if (failBands.length() > 0) {
                                setTestResult(2);
                            } else {
                                setTestResult(1);
                            }
                        } else {
                            showFinalResult();
                        }
                    }
                    break;
                // Asks FtmManager for the current item's measured power; the reply comes as
                // EVENT_GET_TX_POWER_ON_DONE.
                case EVENT_GET_TX_POWER:
                    VeldaZoItem measureItem = getCurrentTestItem();

                    if (measureItem != null) {
                        if (measureItem.type == 2) {
                            measureItem.bandwidth = 2;
                        }

                        testController.sendItem(measureItem, handler.obtainMessage(EVENT_GET_TX_POWER_ON_DONE));
                    }
                    break;
                // Only a successful off job moves on to the next item; a nonzero result stops the
                // run at this item.
                case EVENT_SET_TX_POWER_OFF_DONE:
                    Bundle onBundle = message.getData();

                    if (onBundle == null) {
                        return;
                    }

                    if (onBundle.getInt("result") == 0) {
                        handler.sendEmptyMessage(EVENT_START_TEST);
                    } else {
                        logDebug("handleMessage EVENT_SET_TX_POWER_OFF_DONE fail!");
                    }
                    break;
                // A successful on job waits 600 ms before the read. A failure records a FAIL line
                // showing only the set power and goes straight to the off step (1003).
                case EVENT_SET_TX_POWER_ON_DONE:
                    Bundle offBundle = message.getData();

                    if (offBundle == null) {
                        return;
                    }

                    if (offBundle.getInt("result") == 0) {
                        handler.sendEmptyMessageDelayed(EVENT_GET_TX_POWER, 600L);
                    } else {
                        logDebug("handleMessage EVENT_SET_TX_POWER_ON_DONE fail!");
                        VeldaZoItem failedItem = getCurrentTestItem();
                        if (failedItem != null) {
                            resultLine = failedItem.name + "               " + failedItem.power / 10.0 + "               " + "FAIL";
                            failBands += resultLine;
                            failBandInfo += failedItem.name + ";";
                            postAppendText(resultLine);
                        }
                        handler.sendEmptyMessage(1003);
                    }
                    break;
                case EVENT_GET_TX_POWER_ON_DONE:
                    VeldaZoItem currentItem = getCurrentTestItem();
                    Bundle getTxPowerResultBundle = message.getData();
                    // Counted before the checks below, so the first reply already makes it 1 and
                    // at most two more reads or re-tries follow.
                    retryCount++;

                    // A failed or empty read is requested again while attempts remain; after that
                    // it is judged as a reading of 0, so the item fails and the run moves on.
                    boolean readFailed = getTxPowerResultBundle == null || getTxPowerResultBundle.getInt("result") != 0;
                    if (readFailed && retryCount < 3) {
                        handler.sendEmptyMessageDelayed(EVENT_GET_TX_POWER, 600L);
                        break;
                    }

                    int powerInformatino = readFailed ? 0 : getTxPowerResultBundle.getInt("keyInt");

                    // A null item ends handling here, with no off step and no next item.
                    if (currentItem == null) {
                        logDebug("handleMessage EVENT_GET_TX_POWER_ON_DONE items is null!");
                        break;
                    }

                    // Pass window is the item power in tenths of a dB plus or minus tolerance dB,
                    // compared in hundredths of a dB. Example: power 240 and tolerance 7
                    // give 24.0 ± 7 dB, so readings from 1700 to 3100 pass.
                    boolean passOrFail =
                        powerInformatino >= (currentItem.power / 10.0 - tolerance) * 100.0
                        && powerInformatino <= (currentItem.power / 10.0 + tolerance) * 100.0;

                    if (passOrFail) {
                        resultLine = currentItem.name + "               " + currentItem.power / 10.0 + "               "
                            + powerFormat.format(powerInformatino / 100.0) + "               " + "PASS";
                        logDebug("handleMessage get tx power for:" + currentItem.name + ",result:Success" + ",txpwr:"
                            + powerInformatino);
                    } else if (retryCount < 3) {
                        // Out of window with attempts left: TX is switched off and on again, and
                        // the on-done reply repeats the delayed read. The off job's reply has what
                        // 0 and reaches the default case. Both sleeps block this thread for 1.5 s
                        // in total, and retryCount is not reset, so the next read counts as
                        // another attempt.
                        testController.runSetTxPowerJob(currentItem, 1, 0, txMode, handler.obtainMessage());

                        threadSleep(500L);

                        testController.runSetTxPowerJob(currentItem, 1, 1, txMode, handler.obtainMessage(EVENT_SET_TX_POWER_ON_DONE));

                        threadSleep(1000L);

                        return;
                    } else {
                        // Reached on the third attempt with the reading still outside the window.
                        resultLine = currentItem.name + "               " + currentItem.power / 10.0 + "               "
                            + powerFormat.format(powerInformatino / 100.0) + "               " + "FAIL";
                        failBands += resultLine;
                        failBandInfo += currentItem.name + ";";

                        logDebug("handleMessage get tx power for:" + currentItem.name + ",result:Fail" + ",txpwr:"
                            + powerInformatino);
                    }

                    // PASS and final FAIL lines are both shown, and the off step follows 500 ms
                    // later.
                    postAppendText(resultLine);
                    handler.sendEmptyMessageDelayed(1003, 500L);

                    break;
                // Switches the current item's TX off; the reply starts the next item. It is sent
                // only after an item has been started, because testItems.get would throw for an
                // index outside the list.
                case 1003:
                    VeldaZoItem offItem = testItems.get(itemIndex);

                    if (!offItem.txOn) {
                        return;
                    }

                    // For type 2 (LTE) the item's power is reset to defaultSetValue before the off
                    // job, which replaces any value the item had.
                    if (offItem.type == 2) {
                        offItem.bandwidth = 2;
                        offItem.power = (short) defaultSetValue;
                    }

                    testController.runSetTxPowerJob(offItem, 1, 0, txMode,
                        handler.obtainMessage(EVENT_SET_TX_POWER_OFF_DONE));
                    // Cleared as soon as the off job is issued, before its reply arrives.
                    offItem.txOn = false;
                    break;
                // 1004 and EVENT_CALIBRATE_STOP_DONE are accepted and ignored.
                case 1004:
                    break;
                case EVENT_CALIBRATE_STOP_DONE:
                    break;
                // Init reply: success starts aging with EVENT_SET_MODE_ALL_DONE as the reply;
                // failure stops setup and asks the user to exit.
                case EVENT_JNI_INIT_DONE:
                    Bundle initDoneResult = message.getData();

                    if (initDoneResult == null) {
                        return;
                    }

                    if (initDoneResult.getInt("result") == 0) {
                        jniInit = true;
                        testController.startAging(handler.obtainMessage(EVENT_SET_MODE_ALL_DONE));
                    } else {
                        jniInit = false;
                        postAppendText("Init fail, Please exit and retry!");
                    }
                    break;
                case EVENT_SET_MODE_ALL_DONE:
                    // Band discovery starts from an empty list, so a repeated mode-all reply does
                    // not duplicate items.
                    testItems.clear();
                    registerBandQueries();
                    break;
                // One band mask serves GSM, CDMA and WCDMA, so all three item lists are built from
                // it and appended in that order.
                case EVENT_BUILD_GSM_MODE_DONE:
                    Bundle gsmResult = message.getData();

                    if (gsmResult == null) {
                        return;
                    }

                    if (gsmResult.getInt("result") == 0) {
                        gwcBandKey = gsmResult.getLong("keyLong");
                        logDebug("handleMessage mGWCBands:" + gwcBandKey);

                        List<VeldaZoItem> gsmItems = testController.buildGsmItems(gwcBandKey,
                            "RfToolkitCustomerServiceQcomExt", 0, 0, 0);
                        List<VeldaZoItem> cdmaItems = testController.buildCdmaItems(gwcBandKey,
                            "RfToolkitCustomerServiceQcomExt", 0, 0);
                        List<VeldaZoItem> wcdmaItems = testController.buildWcdmaItems(gwcBandKey,
                            "RfToolkitCustomerServiceQcomExt", 0, 0);

                        testItems.addAll(gsmItems);
                        testItems.addAll(cdmaItems);
                        testItems.addAll(wcdmaItems);
                    }
                    break;
                case EVENT_BUILD_TDSCDMA_MODE_DONE:
                    Bundle tdsCdmaResult = message.getData();

                    if (tdsCdmaResult == null) {
                        return;
                    }

                    if (tdsCdmaResult.getInt("result") == 0) {
                        tdsBandKey = tdsCdmaResult.getLong("keyLong");
                        logDebug("handleMessage mTdsBands:" + tdsBandKey);

                        List<VeldaZoItem> tdsCdmaItems = testController.buildTdscdmaItems(tdsBandKey,
                            "RfToolkitCustomerServiceQcomExt", 0, 0);

                        testItems.addAll(tdsCdmaItems);
                    }
                    break;
                case EVENT_BUILD_LTE_MODE_DONE:
                    Bundle lteResult = message.getData();

                    if (lteResult == null) {
                        return;
                    }

                    if (lteResult.getInt("result") == 0) {
                        lteBandKey = lteResult.getLong("keyLong");
                        logDebug("handleMessage mLteBands:" + lteBandKey);

                        List<VeldaZoItem> lteItems = testController.buildLteItems(lteBandKey,
                            "RfToolkitCustomerServiceQcomExt", 0, 0, 0, false, 0, 0);

                        testItems.addAll(lteItems);
                    }
                    break;
                // Without 5G this is the last query, so its success starts the run; a nonzero
                // result here leaves the run unstarted.
                case EVENT_BUILD_LTE_HIGH_MODE_DONE:
                    Bundle lteHighResult = message.getData();

                    if (lteHighResult == null) {
                        return;
                    }

                    if (lteHighResult.getInt("result") == 0) {
                        lteHighBandKey = lteHighResult.getLong("keyLong");
                        logDebug("handleMessage mLteHighBands:" + lteHighBandKey);

                        List<VeldaZoItem> lteHighItems = testController.buildLteHighItems(lteHighBandKey,
                            "RfToolkitCustomerServiceQcomExt", 0, 0);

                        testItems.addAll(lteHighItems);

                        if (!mSupport5G) {
                            logDebug("handleMessage test item number: " + testItems.size());
                            beginTestRun();
                        }
                    }
                    break;
                case EVENT_BUILD_NR5G_MODE_DONE:
                    Bundle nr5gResult = message.getData();

                    if (nr5gResult == null) {
                        return;
                    }

                    if (nr5gResult.getInt("result") == 0) {
                        nr5gBandKey = nr5gResult.getLong("keyLong");
                        logDebug("handleMessage mNr5gBands:" + nr5gBandKey);

                        List<VeldaZoItem> nr5gItems = testController.buildNr5gItems(nr5gBandKey,
                            "RfToolkitCustomerServiceQcomExt", 0, false, false);

                        testItems.addAll(nr5gItems);
                    }
                    break;
                // With 5G, this reply starts the run instead of the LTE high reply.
                case EVENT_BUILD_NR5G_HIGH_MODE_DONE:
                    Bundle nr5gHighResult = message.getData();

                    if (nr5gHighResult == null) {
                        return;
                    }

                    if (nr5gHighResult.getInt("result") == 0) {
                        nr5gHighBandKey = nr5gHighResult.getLong("keyLong");
                        logDebug("handleMessage mNr5gHighBands:" + nr5gHighBandKey);

                        List<VeldaZoItem> nr5gHighItems = testController.buildNr5gHighItems(nr5gHighBandKey,
                            "RfToolkitCustomerServiceQcomExt", 1);

                        testItems.addAll(nr5gHighItems);

                        logDebug("handleMessage test item number: " + testItems.size());
                        beginTestRun();
                    }
                    break;
                // Also reached by replies with what 0 and by EVENT_SEND_ITEM_DONE, since neither
                // has a case.
                default:
                    logDebug("handleMessage invalid what event!");
                    break;
            }

        }
    };

    /**
     * Message codes for the handler; 1000, 1003 and 1004 are used as bare literals instead.
     */
    private static final int EVENT_START_TEST = 1001;
    private static final int EVENT_GET_TX_POWER = 1002;
    private static final int EVENT_SET_TX_POWER_OFF_DONE = 1015;
    private static final int EVENT_SET_TX_POWER_ON_DONE = 1014;
    private static final int EVENT_SEND_ITEM_DONE = 1016;
    private static final int EVENT_CALIBRATE_STOP_DONE = 1006;
    private static final int EVENT_GET_TX_POWER_ON_DONE = 1017;
    private static final int EVENT_SET_MODE_ALL_DONE = 1013;
    private static final int EVENT_BUILD_GSM_MODE_DONE = 1005;
    private static final int EVENT_BUILD_TDSCDMA_MODE_DONE = 1007;
    private static final int EVENT_BUILD_LTE_MODE_DONE = 1008;
    private static final int EVENT_BUILD_LTE_HIGH_MODE_DONE = 1009;
    private static final int EVENT_BUILD_NR5G_MODE_DONE = 1010;
    private static final int EVENT_BUILD_NR5G_HIGH_MODE_DONE = 1011;
    private static final int EVENT_JNI_INIT_DONE = 1012;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and shows the activity over the lock screen for the whole run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // requestWindowFeature has to run before setContentView, which comes below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.activity_rftool_rf_customer_test);

        resultScroller = (ScrollView) this.findViewById(R.id.resultscroller);
        resultView = (TextView) this.findViewById(R.id.resultShow);

        testController = FtmManager.getInstance(this);
        diagnosticModelTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);

        logDebug("onCreate mSupport5G:" + mSupport5G + ",mSetPowerClassThree:" + mSetPowerClassThree
            + ",mIsDiagnosticModelTest0:" + diagnosticModelTest);

        // startTest only queues work, so onCreate returns at once; the running property goes back
        // to "false" in onDestroy.
        startTest();
        SystemPropertyUtil.setRfToolkitRunning("true");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; it clears the queue and sends the current item with power 0.
        exitTest();

        if (airplaneModeEnabled) {
            setAirplaneMode(false);
        }

        SystemPropertyUtil.setRfToolkitRunning("false");

        logDebug("onDestroy");
    }

    /**
     * Advances to the next test item.
     *
     * @return the next item, or null when no items are left
     */
    public VeldaZoItem nextTestItem() {
        // The index grows on every call, even past the end. Example: with 3 items, calls return
        // items 0, 1 and 2, then null with itemIndex 3, after which getCurrentTestItem returns
        // null as well.
        int itemIndexTmp = itemIndex;
        itemIndexTmp++;
        itemIndex = itemIndexTmp;

        if (itemIndex >= 0 && itemIndex < testItems.size()) {
            return testItems.get(itemIndex);
        }

        return null;
    }

    public VeldaZoItem getCurrentTestItem() {
        if (itemIndex >= 0 && itemIndex < testItems.size()) {
            return testItems.get(itemIndex);
        }

        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is refused only while running with a current item; before the first item and after
        // the last it works normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && getCurrentTestItem() != null && running) {
            Toast.makeText(this, "PA check is running, can't exit!", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exitTest() {
        logDebug("exitTest mIsRun:" + running + ",mJniInit:" + jniInit);

        // Pending messages are dropped first so that no queued step issues another TX job after
        // teardown; any reply to the calls below that still arrives goes to the default case.
        clearPendingMessages();

        if (!running) {
            return;
        }

        running = false;

        if (jniInit) {
            VeldaZoItem currentItem = null;

            if (itemIndex >= 0 && itemIndex < testItems.size()) {
                currentItem = testItems.get(itemIndex);
                logDebug("onDestroy Turn off : " + currentItem.txOn);
            }

            if (currentItem != null) {
                if (currentItem.type == 2) {
                    currentItem.bandwidth = 2;
                }

                // The current item is sent with power 0 and txMode.
                testController.sendItemWithPower(currentItem, 0, txMode, handler.obtainMessage(EVENT_SEND_ITEM_DONE));
            }
        }

        // Query 4 is sent whenever the run was active, even if init had failed.
        testController.sendQuery(4, handler.obtainMessage());

        jniInit = false;
    }

    /**
     * The replies come as the EVENT_BUILD_* messages: GSM/CDMA/WCDMA, TD-SCDMA, LTE, LTE high,
     * NR5G and NR5G high.
     */
    private void registerBandQueries() {
        // Query codes: 4 for GSM/CDMA/WCDMA, 1 for TD-SCDMA, 2 for LTE, 5 for LTE high, and 6 and
        // 7 for NR5G only with 5G.
        Message gsmQuery = handler.obtainMessage(EVENT_BUILD_GSM_MODE_DONE);
        testController.setMode(4, gsmQuery);

        Message tdscdmaQuery = handler.obtainMessage(EVENT_BUILD_TDSCDMA_MODE_DONE);
        testController.setMode(1, tdscdmaQuery);

        Message lteQuery = handler.obtainMessage(EVENT_BUILD_LTE_MODE_DONE);
        testController.setMode(2, lteQuery);

        Message lteHighQuery = handler.obtainMessage(EVENT_BUILD_LTE_HIGH_MODE_DONE);
        testController.setMode(5, lteHighQuery);

        if (mSupport5G) {
            Message nr5gQuery = handler.obtainMessage(EVENT_BUILD_NR5G_MODE_DONE);
            testController.setMode(6, nr5gQuery);

            Message nr5gHighQuery = handler.obtainMessage(EVENT_BUILD_NR5G_HIGH_MODE_DONE);
            testController.setMode(7, nr5gHighQuery);
        }
    }

    private void initTestEnv() {
        logDebug("initTestEnv");

        devDiagProperty = SystemProperties.get("persist.sys.adddevdiag", "0");
        "0".equals(devDiagProperty);

        Resources res = getResources();
        // The diag log service counts as active only when its init state is exactly "running"; a
        // missing property reads as "unknown".
        boolean logState = "running".equals(SystemProperties.get("init.svc.oplus_diag_mdlog_start", "unknown"));
        boolean airMode = isAirplaneModeOn(getBaseContext());

        sim1Inserted = OplusTelephonyReflect.isSimInserted(this, 0);
        sim2Inserted = OplusTelephonyReflect.isSimInserted(this, 1);
        logDebug("initTestEnv airMode:" + airMode + "logstate: " + logState + ",sim1 inserted:" + sim1Inserted +
            "sim2 inserted:" + sim2Inserted);

        // Any active log, an inserted SIM in either slot or airplane mode blocks the check; the
        // dialog's OK button closes the activity.
        if (logState || sim1Inserted || sim2Inserted || airMode) {
            jniInit = false;

            new AlertDialog.Builder(this).setTitle(res.getString(R.string.title_tips))
                .setMessage(res.getString(R.string.text_rf_toolkit_tips))
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).show();
        } else {
            // Otherwise query 3 is sent, and its reply EVENT_JNI_INIT_DONE continues setup.
            testController.sendQuery(3, handler.obtainMessage(EVENT_JNI_INIT_DONE));
        }
    }

    public static boolean isAirplaneModeOn(final Context context) {
        // A missing setting reads as 0; only 1 counts as on.
        final int settingValue = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON,
            0);

        return settingValue == 1;
    }

    private void scrollToBottom() {
        resultScroller.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void appendResultText(String text) {
        // The view's current text is read back as plain text and all the markup is rebuilt with
        // the new text appended, so colours and breaks cover everything shown.
        String out = resultView.getText().toString() + text;
        out = out.replaceAll("Test", "<br/>Test");
        out = out.replaceAll("Please", "<br/>Please");
        // Spaces are turned into &nbsp; before the font tags are inserted, so the spaces inside
        // those tags stay intact for Html.fromHtml.
        out = out.replaceAll(" ", "&nbsp;");
        // Example: "B1 24.0 23.50 PASS" becomes B1&nbsp;24.0&nbsp;23.50&nbsp; followed by a green
        // PASS and a break, while "Test Case:" becomes a break, Test&nbsp;Case: and another break.
        out = out.replaceAll("FAIL", "<font color='#FF0000'>FAIL</font><br/>");
        out = out.replaceAll("PASS", "<font color='#00EC00'>PASS</font><br/>");
        out = out.replaceAll("Fail", "<br/>Fail");
        out = out.replaceAll(":", ":<br/>");
        out = out.replaceAll("=========================================",
            "<br/>=========================================<br/>");

        resultView.setText(Html.fromHtml(out));

        postScrollToBottom();
    }

    private void setResultHtml(String text) {
        // Replaces the view's whole text with the summary instead of appending to it.
        String out = text;
        out = out.replaceAll("FAIL", "<font color='#FF0000'>FAIL</font><br/>");
        out = out.replaceAll("PASS", "<font color='#00EC00'>PASS</font><br/>");
        out = out.replaceAll(" ", "&nbsp;");
        out = out.replaceAll("FAIL", "<font color='#FF0000'>FAIL</font><br/>");
        out = out.replaceAll("PASS", "<font color='#00EC00'>PASS</font><br/>");
        out = out.replaceAll("=========================================",
            "<br/>=========================================<br/>");

        resultView.setText(Html.fromHtml(out));

        postScrollToBottom();
    }

    private void logDebug(String message) {
        Log.d("RfToolkitCustomerServiceQcomExt", message);
    }

    private void clearPendingMessages() {
        // A null token removes every pending message and posted runnable of this handler.
        this.handler.removeCallbacksAndMessages(null);
    }

    private void postScrollToBottom() {
        // Posted so the scroll runs on a later pass of the UI thread, after setText has returned.
        resultScroller.post(() -> scrollToBottom());
    }

    private void setAirplaneMode(boolean enable) {
        logDebug("setAirPlaneMode enable:" + enable);

        // Settings.System is used up to API 16 and Settings.Global after that; the broadcast
        // carries the new state under "state".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enable ? 1 : 0);
        } else {
            Settings.Global.putInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enable ? 1 : 0);
        }

        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", enable);
        sendBroadcast(intent);
    }

    private void setTestResult(int resultCode) {
        logDebug("setTestResult code:" + resultCode + ",mFailBandInfo:" + failBandInfo);

        // Only codes 1 and 2 set a result, and 2 also returns the failed names as PHENOMENON;
        // every code finishes the activity.
        if (resultCode == 1) {
            setResult(1);
        } else if (resultCode == 2) {
            Intent intent = new Intent();
            intent.putExtra("PHENOMENON", failBandInfo);
            setResult(2, intent);
        }

        finish();
    }

    private void postAppendText(String text) {
        // Posted rather than applied directly, so text updates wait behind messages already in the
        // handler's queue.
        handler.post(() -> appendResultText(text));
    }

    private void postSetText(String text) {
        handler.post(() -> setResultHtml(text));
    }

    private void startTest() {
        running = true;
        itemIndex = -1;

        // Message 1000 is queued before the two text runnables, so initTestEnv runs first.
        handler.sendEmptyMessage(1000);

        resultView.setText("");

        failBands = "";
        failBandInfo = "";
        resultLine = "";

        postAppendText("Start PA Check");
        postAppendText("Please waiting for initing env...");
    }

    private void showFinalResult() {
        // Example: one failed item gives "Test Result: FAIL", the column header, the rule line and
        // that item's FAIL line; setResultHtml adds the breaks between them.
        String resultText = failBands.length() > 0
            ? "Test Result: FAIL" + "Band Number          Set                Get               Result" + "========================================="
                + failBands
            : "Test Result: PASS";

        postSetText(resultText);
    }

    private void threadSleep(long time) {
        // Blocks the handler's thread; an interrupt is only logged and ends the pause early.
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            logDebug("threadSleep InterruptedException!");
        }
    }

    private void beginTestRun() {
        // START_TEST is queued ahead of the header lines, but the first result line waits for
        // FtmManager replies that arrive later, so the header shows first.
        handler.sendEmptyMessage(EVENT_START_TEST);

        postAppendText("Test Case:");
        postAppendText("Band Number          Set                Get               Result");
        postAppendText("=========================================");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
