/*
 * Runs a power-amplifier check on the modem through AT commands. Once PreConditionCheckService
 * reports that its checks passed, the code queries the supported band masks and builds a list of
 * test items. For each item it sets the radio access technology, turns transmit on, reads back the
 * output power, turns transmit off and logs PASS or FAIL. Most AT commands carry a module tag, and
 * telephonyCallback uses the tag on the reply to start the next step, often through a delayed
 * message on handler. The current item is always the first one whose tested flag is false, so
 * items run strictly in list order. After a modem reboot, a register-on event resumes the run
 * through scheduleRatCheck, and on exit setTestResult returns a code and a PHENOMENON extra.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.rftoolkit.TestState;

import app.veldazo.ConditionDetails;
import app.veldazo.RfToolkitUtils;
import app.veldazo.ResultCallback;

import rf.aging.EnableFlag;
import rf.aging.KeepScreenOnActivity;
import rf.aging.PreConditionCheckService;
import rf.aging.RfAgingHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import util.FeatureFlags;
import util.SystemPropertyUtil;

import app.engineer.telephony.OplusTelephonyManager2;

import app.radio.info.VeldaZoItem;

/**
 * Implements ResultCallback so that PreConditionCheckService can report each check step through
 * onResult, which forwards the details to handler.
 */
public class OplusRfToolkitCustomerServiceMtkExt extends KeepScreenOnActivity implements ResultCallback {

    private static final String TAG = "OplusRfToolkitCustomerServiceMtkExt";
    /**
     * Dialog id for the progress dialog. initViews shows it, and it stays up until the checks
     * pass, a check fails, or 5 s after the last item.
     */
    private static final int INIT_DIAG = 100;
    /**
     * Dialog id for the modem-reboot countdown shown by quitTest. When its timer ends, it starts
     * recovery.
     */
    private static final int REBORT_DIAG = 102;

    // Handler messages
    private static final int MSG_FLIGHT_MODE_DONE = 2;
    /**
     * Posted waitSeconds after transmit-on is acknowledged. handleUrc then requests the power
     * reading.
     */
    private static final int MSG_DELAY_FOR_URC = 4;
    private static final int MSG_AFTER_TX_OFF = 5;
    /**
     * A 10 s guard started by handleUrc. If no reading cancels it first, the current item is
     * scored with power 0.
     */
    private static final int MSG_WAIT_URC_TIME_OUT = 7;
    private static final int MSG_RAT_UNCHANGED = 8;
    private static final int MSG_GET_TX_POWER_DONE = 13;
    private static final int MSG_CLOSE_INIT_DIAG = 16;
    private static final int MSG_RAT_CHECK = 18;
    /**
     * Used only for WCDMA and TD-SCDMA items. These go through AT+EWMPOLICY, setNetworkMode and a
     * RAT check before setRat, while other types go to setRat directly.
     */
    private static final int MSG_SET_ECSRA = 19;
    private static final int MSG_TEST_FINISHED = 27;
    private static final int MSG_SET_FLIGHT_MODE = 29;
    private static final int MSG_SET_RAT = 30;
    /**
     * Fires 3 s after a modem reboot command is acknowledged and arms registerForOn.
     */
    private static final int MSG_MODEM_REBOOTED = 104;
    private static final int MSG_NR_TX_POWER_DONE = 105;
    private static final int MSG_NR_TX_POWER_FAILED = 106;
    /**
     * Carries a ConditionDetails from onResult, which may be called off the main thread, onto the
     * handler's thread.
     */
    private static final int MSG_CONDITION_CHECK_RESULT = 107;

    // Telephony event ids
    private static final int EVENT_OEM_RIL_REQUEST = 1001;
    /**
     * Subscribed in onCreate. After a reboot it is the signal that resumes the run.
     */
    private static final int EVENT_REGISTER_ON = 2007;
    private static final int EVENT_QUERY_CAPABILITY_SWITCHING = 2015;
    /**
     * Source of readings for non-NR items: their fetch commands carry no module tag, so the power
     * arrives here instead of as an AT reply.
     */
    private static final int EVENT_TX_POWER = 5018;

    // Network types of a test item
    private static final int NW_TYPE_WCDMA = 0;
    private static final int NW_TYPE_TDSCDMA = 1;
    private static final int NW_TYPE_LTE = 2;
    private static final int NW_TYPE_GSM = 3;
    private static final int NW_TYPE_CDMA = 4;
    private static final int NW_TYPE_NR = 6;

    /**
     * Set by onCreateDialog(INIT_DIAG). MSG_CONDITION_CHECK_RESULT writes progress text into it,
     * so it must exist before the first check result arrives; initViews ensures this by calling
     * showDialog before the check starts.
     */
    private ProgressDialog initDialog;
    private TextView resultView;
    private ScrollView resultScroller;
    private RfAgingHelper testManager;
    /**
     * Runs the precondition checks and the final recovery. Both report back through onResult.
     */
    private PreConditionCheckService testController;
    /**
     * Taken from the DIAGNOSTIC_MODEL_TEST extra. When true, a failed check and the end of the run
     * call quitTest directly, without an alert or the result screen.
     */
    private boolean diagnosticMode = false;
    /**
     * Selects AT+EPBSEH over AT+EPBSE for the FDD band query, and the matching branch of
     * parseBandInfo.
     */
    private boolean isCapable;

    /**
     * Delay in seconds between the transmit-on reply and the power fetch, so 3 gives a 3000 ms
     * delay.
     */
    private int waitSeconds = 3;
    private static final long SEND_AT_DELAY_MILLIS = 0;
    /**
     * Allowed deviation in dBm around an item's target power. handleTxPower sets it per item
     * before comparing.
     */
    private int txThreshold = 7;
    /**
     * Holds the command and its second string. Each sender overwrites it right before calling
     * sendATCommand.
     */
    private String[] lastCommand;
    /**
     * True only between MSG_MODEM_REBOOTED and the next register-on report, so each reboot resumes
     * the run at most once.
     */
    private boolean registerForOn = false;
    /**
     * Set by startTestRun and cleared when startNextTestCase finds no item left. While it is
     * false, scheduleRatCheck does nothing.
     */
    private boolean testRunning = false;
    private OplusTelephonyManager2 radioManager;

    /**
     * Feature switches read in onCreate and passed to the LTE and NR item builders in
     * loadTestItems.
     */
    private boolean supportsLteB28b = false;
    private boolean supportsNrB28b = false;
    /**
     * Assigned only when parsing an NR power reply. handleTxPower applies the NR pass rule when it
     * equals NrFetchTxPwr.
     */
    private String fetchMode = "";

    /**
     * Items in run order as appended by loadTestItems. Many methods repeat the same scan, counting
     * leading tested items to find the current index; for example, with three items and only the
     * first tested, the index is 1.
     */
    private List<VeldaZoItem> testItems = new ArrayList<VeldaZoItem>();
    /**
     * Items that failed. Their share of testItems gives the failure rate in showFinalResult and
     * setTestResult, and GSM items are never added.
     */
    private List<VeldaZoItem> failedItems = new ArrayList<VeldaZoItem>();

    /**
     * Enabled after the transmit-on command is sent and disabled at transmit-off. handleTxPower
     * ignores readings outside that window, such as an EVENT_TX_POWER that arrives after the
     * timeout has already scored the item.
     */
    private EnableFlag testState;
    private int txPower = 0;
    // 5 is no network type, so the first item always sets its RAT
    private int currentRat = 5;
    /**
     * Band bitmasks filled by the band-query parsers before loadTestItems runs. Each stays 0 if
     * its query fails.
     */
    private long wcdmaBands = 0;
    private long lteBands = 0;
    private long lteBigBands = 0;
    private long tdscdmaBands = 0;
    private long gsmBands = 0;
    private long cdmaBands = 0;
    private long nrBands = 0;
    private long nrBigBands = 0;

    /**
     * Collects only FAIL lines. An empty value at the end means no item failed.
     */
    private String resultLog = "";
    /**
     * Gets each failed item's name followed by a semicolon, so two failures named A and B give
     * "A;B;".
     */
    private String failBandInfo = "";
    /**
     * The line for the item just scored. updateResult appends it to the view whether it passed or
     * failed.
     */
    private String currentResultLine = "";
    /**
     * Detail of a failed precondition. When set, setTestResult reports it in place of any band
     * result.
     */
    private String preConditionError = "";
    /**
     * Pads to two integer digits and two decimals, so 22.5 prints as 22.50 and 3.0 as 03.00.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00.00");

    /**
     * Created while the activity is constructed, so its messages, and every step they start, run
     * on the main thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg:" + msg.what);
            switch (msg.what) {
                // Last step of a RAT change: flight mode has been acknowledged, so transmit-on for
                // the current item can begin.
                case MSG_FLIGHT_MODE_DONE:
                    startNextTestCase();
                    break;
                case MSG_WAIT_URC_TIME_OUT:
                    handler.removeMessages(MSG_WAIT_URC_TIME_OUT);
                    Log.d(TAG, "WAIT_URC_TIME_OUT");
                    // Scores the item with 0 when no reading came within 10 s. For a non-NR item
                    // with target 23 and threshold 7, the reading must be at least 16 after
                    // dividing by 8, so 0 fails unless the item is GSM.
                    handleTxPower(0);
                    break;
                case MSG_GET_TX_POWER_DONE: {
                    handler.removeMessages(MSG_WAIT_URC_TIME_OUT);
                    // Index 1 of the int array holds the power. Shorter arrays are scored as 0,
                    // as the URC timeout has already been cancelled.
                    int[] result2 = (int[]) msg.obj;
                    if (result2 == null || result2.length < 2) {
                        Log.d(TAG, "GET_TX_POWER_DONE failed,result is null!");
                        handleTxPower(0);
                    } else {
                        handleTxPower(result2[1]);
                    }
                    break;
                }
                case MSG_CLOSE_INIT_DIAG: {
                    Log.d(TAG, "CLOSE_INIT_DIAG... ");
                    removeDialog(INIT_DIAG);
                    break;
                }
                // Posted 5 s after the last item is scored. It only closes the progress dialog,
                // and the result text stays in the view.
                case MSG_TEST_FINISHED: {
                    removeDialog(INIT_DIAG);
                    break;
                }
                case MSG_DELAY_FOR_URC:
                    handleUrc();
                    break;
                case MSG_AFTER_TX_OFF:
                    rebootOrNextStep();
                    break;
                case MSG_RAT_CHECK:
                    // The reply is tagged rat_check and goes to checkRatResult.
                    lastCommand = new String[]{"AT+CSRA?", "+CSRAA:"};
                    sendATCommand(lastCommand, "rat_check");
                    break;
                case MSG_SET_ECSRA:
                    // The reply is tagged set_ecsra and goes to setNetworkMode.
                    lastCommand = new String[]{"AT+EWMPOLICY=0", ""};
                    sendATCommand(lastCommand, "set_ecsra");
                    break;
                case MSG_SET_FLIGHT_MODE:
                    setFlightMode();
                    break;
                case MSG_SET_RAT:
                    setRat();
                    break;
                case MSG_MODEM_REBOOTED:
                    // Set 3 s after the reboot command is acknowledged, so register-on reports
                    // arriving sooner are ignored.
                    registerForOn = true;
                    break;
                case MSG_NR_TX_POWER_DONE: {
                    String[] result = (String[]) msg.obj;
                    if ((result != null) && (result.length > 0)) {
                        Log.d(TAG, "value = " + result[0]);
                        // substring(8, 20) needs at least 20 characters in the first field; a
                        // reply without it or without a second field is handled as a failed read.
                        try {
                            fetchMode = String.valueOf(result[0].split(",")[0]).substring(8, 20);
                            // The second comma field is the power. The NR rule compares it without
                            // the divide-by-8 used for other types.
                            txPower = Integer.parseInt(result[0].split(",")[1]);
                        } catch (NumberFormatException | IndexOutOfBoundsException e) {
                            // Scoring with 0 on a bad reply still turns transmit off and advances
                            // the item, so the run does not stall.
                            handleTxPower(0);
                            Log.d(TAG, "read nr tx power failed " + e);
                            break;
                        }
                        Log.d(TAG, "mNrTxPower = " + fetchMode + " getPower = " + txPower);
                        handleTxPower(txPower);
                    } else {
                        Log.d(TAG, "read nr tx power failed,value is null or length < 0");
                        handleTxPower(0);
                    }
                    break;
                }
                case MSG_NR_TX_POWER_FAILED:
                    handleTxPower(0);
                    Log.d(TAG, "read nr tx power failed");
                    break;
                case MSG_CONDITION_CHECK_RESULT: {
                    ConditionDetails details = (ConditionDetails) msg.obj;
                    Log.d(TAG, "condition check detail = " + details);
                    // Every report updates the progress text, even the ones that change nothing
                    // else.
                    initDialog.setMessage(details.description);
                    // An action of 0 covers the check phase. Any other action ends the activity
                    // through setTestResult once quit is set.
                    if (details.action == 0) {
                        if (details.quit && details.status == TestState.PASS) {
                            // A passing check starts the band-query chain with AT+EWMPOLICY=0,
                            // whose set_fdd reply continues in telephonyCallback.
                            setFddMode();
                            removeDialog(INIT_DIAG);
                        } else if (details.status == TestState.FAIL) {
                            removeDialog(INIT_DIAG);
                            // Stored so that setTestResult reports NA plus this detail instead of
                            // band results.
                            preConditionError = details.detail;
                            Log.e(TAG, "precondition check fail:" + details.description);
                            appendLog("Check " + details.detail + " failure." + getResources().getString(R.string.rftoolkit_retry_note));
                            // Diagnostic runs skip the alert and go straight to quitTest.
                            if (diagnosticMode) {
                                quitTest();
                            } else {
                                new AlertDialog.Builder(OplusRfToolkitCustomerServiceMtkExt.this)
                                        .setTitle(getResources().getString(R.string.title_tips))
                                        .setMessage(getResources().getString(R.string.rftoolkit_precondition_fail) + details.detail)
                                        .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                            // 处理对话框点击OK按钮后的事件
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // After OK, a second dialog from RfToolkitUtils asks
                                                // to quit, and quitTest runs only if the user
                                                // confirms it.
                                                RfToolkitUtils.showQuitDialogWithAction(OplusRfToolkitCustomerServiceMtkExt.this,
                                                        () -> quitAfterDialog());
                                            }

                                            // 在回调中执行额外操作
                                            private void quitAfterDialog() {
                                                quitTest();
                                            }
                                        })
                                        .show();
                            }
                        }
                    } else if (details.quit) {
                        setTestResult();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here. It decides which FDD band command and parser are used for the rest of
        // the run.
        isCapable = FeatureFlags.supportsEpbseh();
        radioManager = OplusTelephonyManager2.getInstance(this);
        // Registered before any request is sent, so that every reply reaches telephonyCallback.
        radioManager.registerCallback(getPackageName(), telephonyCallback);
        testManager = RfAgingHelper.getInstance(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // requestWindowFeature must come before setContentView, which initViews calls further
        // down; calling it after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        diagnosticMode = this.getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        Log.d(TAG, "mIsDiagnosticModelTest:" + diagnosticMode);
        testState = new EnableFlag();
        supportsLteB28b = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.radio.pa_aging_for_lte_b28b");
        supportsNrB28b = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.radio.pa_aging_for_nr_b28b");
        Log.d(TAG,"Support LTE B28B = " + supportsLteB28b + "Support NR B28B = " + supportsNrB28b);
        // Subscribes the major SIM's slot to power and register-on reports. getMajorSim returns
        // -99 when it cannot find the slot.
        radioManager.requestForTelephonyEvent(getMajorSim(), EVENT_TX_POWER, null);
        radioManager.requestForTelephonyEvent(getMajorSim(), EVENT_REGISTER_ON, null);
        handler.removeMessages(MSG_DELAY_FOR_URC);
        handler.removeMessages(MSG_WAIT_URC_TIME_OUT);
        handler.removeMessages(MSG_RAT_CHECK);
        handler.removeMessages(MSG_SET_ECSRA);
        handler.removeMessages(MSG_DELAY_FOR_URC);
        handler.removeMessages(MSG_RAT_UNCHANGED);
        handler.removeMessages(MSG_SET_FLIGHT_MODE);
        handler.removeMessages(MSG_SET_RAT);

        // Shows INIT_DIAG before the check starts, so initDialog exists when the first result is
        // handled.
        initViews();
        // Set to "true" here and set back to "false" in onDestroy.
        SystemPropertyUtil.setRfToolkitRunning("true");
        testController = PreConditionCheckService.getInstance(this);
        // The listener is set before the thread and the check start, so the first result cannot be
        // missed.
        testController.setListener(this);
        testController.startThread();
        testController.startCheck();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Log.d(TAG, "onCreateDialog...");
        switch (id) {
            case INIT_DIAG:
                initDialog = new ProgressDialog(OplusRfToolkitCustomerServiceMtkExt.this);
                initDialog.setTitle("InitDiag");
                initDialog.setMessage("Initing test environment,\r\nplease wait... ");
                // Not cancelable, so the back key cannot dismiss it while the environment is being
                // set up.
                initDialog.setCancelable(false);
                initDialog.create();
                return initDialog;
            case REBORT_DIAG:
                AlertDialog myDialog = new AlertDialog.Builder(this)
                        .setTitle("Close")
                        .setMessage("reboot Modem,please wait.")
                        .setCancelable(false)
                        .create();
                final AlertDialog countdownDialog = myDialog;

                // Counts 10 s in 1 s ticks, showing roughly 10 down to 1. The timer starts when
                // the dialog is built, not when it is shown; when it finishes it closes the dialog
                // and starts recovery.
                new CountDownTimer(10000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        countdownDialog.setMessage("Wait for modem reboot: " + (millisUntilFinished / 1000L));
                    }

                    @Override
                    public void onFinish() {
                        countdownDialog.cancel();
                        testController.startRecovery();
                    }
                }.start();
                return myDialog;

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy.");
        super.onDestroy();
        // Unregisters the callback so that no reply reaches this finished activity. Also resets
        // the running property and detaches from the check service.
        radioManager.unregisterCallback(telephonyCallback);
        SystemPropertyUtil.setRfToolkitRunning("false");
        testController.clearListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 检查是否有测试项未完成
            boolean hasUntestedItems = false;
            // An empty list, as before the band queries finish, counts as nothing untested, so
            // back then offers to quit.
            for (VeldaZoItem item : testItems) {
                if (!item.tested) {
                    hasUntestedItems = true;
                    break;
                }
            }

            if (hasUntestedItems) {
                Toast.makeText(this, "PA check is running, can't exit!", 0).show();
                // Returns without calling super, so the default back handling never starts while
                // items remain.
                return false;
            } else {
                // 直接调用统一的弹窗方法
                RfToolkitUtils.showQuitDialogWithAction(this,
                        () -> quitFromBack());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 从返回键触发退出测试
    private void quitFromBack() {
        // 执行实际的退出测试逻辑
        quitTest();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears every result string and writes the table header before the first test line is added.
     */
    private void initViews() {
        setContentView(R.layout.activity_rftool_rf_customer_test);
        resultScroller = (ScrollView) findViewById(R.id.resultscroller);
        resultView = (TextView) findViewById(R.id.resultShow);

        resultView.setText("");
        resultLog = "";
        failBandInfo = "";
        currentResultLine = "";
        preConditionError = "";
        appendLog("Start PA Check");
        appendLog("Please waiting for initing env.");
        appendLog("Test Case:");
        appendLog("Band Number          Set                Get               Result");
        appendLog("=========================================");
        showDialog(INIT_DIAG);
    }

    /**
     * Returns true for band numbers from 33 upward, except 65 and 66. For example, 41 gives true,
     * while 3 and 66 give false. sendTxOnCommand uses it to choose between two LTE parameter sets.
     */
    private boolean isAllowedKey(int band){
        return band != 66 &&
                band != 65 && band >= 0x21;
    }

    private void scrollToBottom() {
        // Posted so the scroll happens after the new text has been laid out; scrolling at once
        // would stop short of the last line.
        resultScroller.post(new Runnable() {
            @Override
            public void run() {
                resultScroller.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void scrollToTop() {
        resultScroller.post(new Runnable() {
            @Override
            public void run() {
                resultScroller.fullScroll(View.FOCUS_UP);
            }
        });
    }

    /**
     * Re-renders the whole log each time: the current view text plus the new line are rebuilt into
     * HTML and set again.
     */
    private void appendLog(String log) {
        log = resultView.getText().toString() + log;
        log = log.replace("Test", "<br/>Test");
        log = log.replace("Please", "<br/>Please");
        // Spaces are converted before the font tags are added, so the spaces inside those tags
        // stay real spaces and the tags still parse.
        log = log.replace(" ", "&nbsp;");
        log = log.replace("env.", "env.<br/>");
        log = log.replace("FAIL", "<font color='#FF0000'>FAIL</font><br/>");
        log = log.replace("PASS", "<font color='#00EC00'>PASS</font><br/>");
        log = log.replace("Fail", "<br/>Fail");
        // Runs after the colour tags are added, and none of those tags contain a colon, so they
        // are not split.
        log = log.replace(":", ":<br/>");
        log = log.replace("=========================================",
                "<br/>=========================================<br/>");
        resultView.setText(Html.fromHtml(log));
        scrollToBottom();
    }

    /**
     * Replaces the view's content with the final summary instead of appending to it, then scrolls
     * to the top.
     */
    private void postResultHtml(final String html) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String content = html;
                // Spaces are turned into &nbsp; first. For this reason the caller marks green text
                // with PGREENSTART and PGREENEND instead of a font tag, whose space would
                // otherwise be altered.
                content = content.replaceAll(" ", "&nbsp;");

                content = content
                        .replaceAll("FAIL", "<font color='#FF0000'>FAIL</font><br/>");
                content = content
                        .replaceAll("PASS", "<font color='#00EC00'>PASS</font><br/>");
                content = content.replaceAll("PGREENSTART", "<font color='#00EC00'>");
                content = content.replaceAll("PGREENEND", "</font>");
                content = content
                        .replaceAll("=========================================",
                                "<br/>=========================================<br/>");
                resultView.setText(Html.fromHtml(content));

                scrollToTop();
            }
        });

    }

    /**
     * Runs after each register-on that follows a reboot. It picks the next step from the first
     * untested item, or finishes when none is left.
     */
    private void scheduleRatCheck() {
        if (testRunning) {
            if (testItems.size() > 0) {
                int itemIndex = 0;
                for (VeldaZoItem item : testItems) {
                    if (item.tested) {
                        itemIndex++;
                    } else {
                        break;
                    }
                }
                if (itemIndex < testItems.size()) {
                    // WCDMA and TD-SCDMA wait 5 s and then take the AT+EWMPOLICY, network-mode and
                    // RAT-check path. The other types wait 5 s and then go to setRat.
                    if (testItems.get(itemIndex).type == NW_TYPE_WCDMA) {
                        handler.removeMessages(MSG_SET_ECSRA);
                        handler.sendEmptyMessageDelayed(
                                MSG_SET_ECSRA, 5000);
                    } else if ((testItems.get(itemIndex)).type == NW_TYPE_TDSCDMA) {
                        handler.sendEmptyMessageDelayed(
                                MSG_SET_ECSRA, 5000);
                    } else {
                        handler.sendEmptyMessageDelayed(
                                MSG_SET_RAT, 5000);
                    }
                } else {
                    // Reached after the final reboot that rebootOrNextStep sends once every item
                    // is tested. startNextTestCase then shows the summary.
                    startNextTestCase();
                }
            }
        }
    }

    /**
     * Sends the power-fetch command for the current item and starts the 10 s timeout for its
     * reading.
     */
    private void handleUrc() {
        int i = 0;
        for (VeldaZoItem item : testItems) {
            if (item.tested) {
                i++;
            } else {
                break;
            }
        }
        if (i < testItems.size()) {
            if (testItems.get(i).type == NW_TYPE_LTE) {
                lastCommand = new String[]{"AT+ERFTX=6,1", ""};
                sendATCommand(lastCommand, "");
            } else if (testItems.get(i).type == NW_TYPE_TDSCDMA) {
                lastCommand = new String[]{"AT+ERFTX=0,3", ""};
                sendATCommand(lastCommand, "");
            } else if (testItems.get(i).type == NW_TYPE_CDMA) {
                lastCommand = new String[]{"AT+ERFTX=13,3", ""};
                sendATCommand(lastCommand, "");
            } else if (testItems.get(i).type == NW_TYPE_WCDMA) {
                lastCommand = new String[]{"AT+ERFTX=0,3", ""};
                sendATCommand(lastCommand, "");
            } else if (testItems.get(i).type == NW_TYPE_NR) {
                // Only NR fetches carry a module tag, so their reply arrives as an AT result. The
                // other types get their reading through EVENT_TX_POWER.
                lastCommand = new String[]{"AT+EGMC=0,\"NrFetchTxPwr\"", ""};
                sendATCommand(lastCommand, "get_nr_tx_power");
            } else if (testItems.get(i).type == NW_TYPE_GSM) {
                // GSM sends no fetch command, but the timeout below still starts. Without an
                // EVENT_TX_POWER reading, the item is scored with 0 and shown as N/A PASS.
                Log.d(TAG,"setUrc NW_TYPE_GSM");
            } else {
                Log.d(TAG, "Network type erro");
            }
            // Any earlier timeout is cancelled first, so only one is pending at a time.
            handler.removeMessages(MSG_WAIT_URC_TIME_OUT);
            handler.sendEmptyMessageDelayed(
                    MSG_WAIT_URC_TIME_OUT, 10000);
        } else {
            Log.d(TAG, "setUrc:Index Out Of Bounds Exception");
        }
    }

    /**
     * Sets the RAT for the current item when it differs from currentRat. The set_rat_done reply
     * leads to flight mode 8 s later and then to transmit-on.
     */
    private void setRat() {
        int i = 0;
        for (VeldaZoItem item : testItems) {
            if (item.tested) {
                i++;
            } else {
                break;
            }
        }
        if (i >= testItems.size()) {
            Log.d(TAG, "setRat:Index Out Of Bounds Exception");
            return;
        }
        VeldaZoItem item2 = testItems.get(i);
        // currentRat is updated as soon as the command is sent, without waiting for its reply.
        if (currentRat != item2.type) {
            int networkType = (item2).type;
            if (networkType == NW_TYPE_WCDMA) {
                currentRat = NW_TYPE_WCDMA;
                Log.d(TAG,"SET WCDMA RAT... ");
                // WCDMA and TD-SCDMA send the same AT+ERAT value. The two are told apart by the
                // ECSRA setting applied earlier in setNetworkMode.
                lastCommand = new String[]{"AT+ERAT=1", ""};
                sendATCommand(lastCommand, "set_rat_done");
            } else if (networkType == NW_TYPE_TDSCDMA) {
                currentRat = NW_TYPE_TDSCDMA;
                Log.d(TAG,"SET TDS RAT... ");
                lastCommand = new String[]{"AT+ERAT=1", ""};
                sendATCommand(lastCommand, "set_rat_done");
            } else if (networkType == NW_TYPE_LTE) {
                currentRat = NW_TYPE_LTE;
                Log.d(TAG,"SET LTE RAT... ");
                lastCommand = new String[]{"AT+ERAT=6,4", ""};
                sendATCommand(lastCommand, "set_rat_done");
            } else if (networkType == NW_TYPE_GSM) {
                currentRat = NW_TYPE_GSM;
                Log.d(TAG,"SET GSM RAT... ");
                lastCommand = new String[]{"AT+ERAT=0", ""};
                sendATCommand(lastCommand, "set_rat_done");
            } else if (networkType == NW_TYPE_CDMA) {
                currentRat = NW_TYPE_CDMA;
                Log.d(TAG,"SET CDMA RAT... ");
                lastCommand = new String[]{"AT+ERAT=7,64", ""};
                sendATCommand(lastCommand, "set_rat_done");
            } else if(networkType == NW_TYPE_NR) {
                currentRat = NW_TYPE_NR;
                Log.d(TAG, "SET NR RAT... ");
                lastCommand = new String[]{"AT+ERAT=22,128", ""};
                sendATCommand(lastCommand, "set_rat_done");
            }
        } else {
            handler.sendEmptyMessageDelayed(MSG_RAT_UNCHANGED, 1000);
        }
    }

    /**
     * Called 8 s after the RAT change is acknowledged. Its reply leads to MSG_FLIGHT_MODE_DONE and
     * then transmit-on.
     */
    private void setFlightMode() {
        Log.d(TAG,"SET FLIGHT MODE... ");
        lastCommand = new String[]{"AT+EFUN=0", ""};
        sendATCommand(lastCommand, "set_flight_mode_done");
    }

    /**
     * Sends the ECSRA setting for a WCDMA or TD-SCDMA item without a module tag, so no reply is
     * handled. Ten seconds later, the RAT check runs in any case.
     */
    private void setNetworkMode() {
        int i = 0;
        for (VeldaZoItem item : testItems) {
            if (item.tested) {
                i++;
            } else {
                break;
            }
        }
        if (i < testItems.size()) {
            int networkType = (testItems.get(i)).type;
            if (networkType == NW_TYPE_WCDMA) {// WCDMA ECSRA
                lastCommand = new String[]{"AT+ECSRA=2,1,0,1,1,0", ""};
                sendATCommand(lastCommand, "");
            } else if(networkType == NW_TYPE_TDSCDMA) {// TDS ECSRA
                lastCommand = new String[]{"AT+ECSRA=2,0,1,0,1,0", ""};
                sendATCommand(lastCommand, "");
            } else {
                Log.d(TAG,"Network type erro");
            }
        }
        handler.removeMessages(MSG_RAT_CHECK);
        handler.sendEmptyMessageDelayed(
                MSG_RAT_CHECK, 10000);
    }

    /**
     * First command of the band-query chain. The replies step through set_fdd, set_fdd_done,
     * get_fdd_band_info, set_tdd, set_tdd_done, get_tdd_band_info, set_nr, get_nr_band_info and
     * get_cmda, and the last one builds the items and starts the run.
     */
    private void setFddMode() {
        lastCommand = new String[]{"AT+EWMPOLICY=0", "+EPBSE:"};
        sendATCommand(lastCommand, "set_fdd");
    }

    /**
     * Appends the items for each technology in a fixed order: LTE, LTE big, GSM, WCDMA, TD-SCDMA,
     * NR and NR big. The band masks must be parsed before this runs.
     */
    private void loadTestItems() {
        List<VeldaZoItem> items2gbigrf = this.testManager.setLteItem(this.lteBands, TAG, 0, 0, 0, this.supportsLteB28b, 0, 0);
        this.testItems.addAll(items2gbigrf);
        List<VeldaZoItem> items2gbigAntRF = this.testManager.setHighLteItem(this.lteBigBands, TAG, 0, 0, 0, false, 0, 0);
        this.testItems.addAll(items2gbigAntRF);
        List<VeldaZoItem> items3g = this.testManager.setGsmItem(this.gsmBands, TAG, 0, 0, 0);
        this.testItems.addAll(items3g);
        List<VeldaZoItem> items3gw = this.testManager.setWcdmaItem(this.wcdmaBands, TAG, 0, 0);
        this.testItems.addAll(items3gw);
        List<VeldaZoItem> items3gtd = this.testManager.setTdscdmaItem(this.tdscdmaBands, TAG, 0, 0);
        this.testItems.addAll(items3gtd);
        List<VeldaZoItem> items5G = this.testManager.setNr5gItem(this.nrBands, TAG, 0, false, this.supportsNrB28b);
        this.testItems.addAll(items5G);
        List<VeldaZoItem> items5GBig = this.testManager.setNr5gHighItem(this.nrBigBands, TAG, 0);
        this.testItems.addAll(items5GBig);
        Log.d(TAG, "Test item number is: " + this.testItems.size());
        this.failedItems.clear();
    }

    private void setTestResult() {
        int resultCode = 2;
        Intent intent;
        // A precondition failure takes priority over any band result.
        if (!preConditionError.isEmpty()) {
            intent = new Intent();
            intent.putExtra("PHENOMENON", "NA," + preConditionError);
        } else {
            // An empty list counts as all failed. Eight failures out of ten rounds to 80 and is
            // reported as NA rather than as a band list.
            int rate = testItems.isEmpty() ? 100 : Math.round((float) failedItems.size() / testItems.size() * 100.0F);
            Log.d(TAG, "failed case rate = " + rate + "%  (" + failedItems.size() + "/"
                    + testItems.size() + ").");
            // With 2 failures out of 10, the rate is 20, so the code falls through to the
            // band-list branches.
            if (rate >= 80) {
                intent = new Intent();
                intent.putExtra("PHENOMENON", "NA");
            } else if (failBandInfo.length() <= 0) {
                resultCode = 1;
                intent = null;
            } else {
                intent = new Intent();
                intent.putExtra("PHENOMENON", failBandInfo);
            }
        }
        Log.d(TAG, "setTestResult code:" + resultCode + ",mFailBandInfo:" + failBandInfo
                + ", mPreConditionError:" + preConditionError);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * The run begins with a modem reboot. The first item actually starts later, through
     * register-on, scheduleRatCheck and the RAT steps.
     */
    private void startTestRun() {
        testRunning = true;
        int itemIndex = 0;
        for (VeldaZoItem item : testItems) {
            if (item.tested) {
                itemIndex++;
            } else {
                break;
            }
        }
        if (itemIndex < testItems.size()) {
            lastCommand = new String[]{"AT+CFUN=1,1", ""};
            sendATCommand(lastCommand, "delay_for_md_reboot");
        } else {
            Log.e(TAG, "test item is empty!");
        }
    }

    /**
     * Starts transmit for the first untested item. When none is left, it shows the summary and
     * stops the run.
     */
    private void startNextTestCase() {
        int itemIndex = 0;
        int bandResult = 0;
        for (VeldaZoItem item : testItems) {
            if (!item.tested) {
                // bandResult is used only in the log line below.
                bandResult = item.band;
                break;
            }
            itemIndex++;
        }
        Log.d(TAG, "SetTxOn : Case number have to be test = " + itemIndex);
        Log.d(TAG, "SetTxOn : Case Band have to be test = " + bandResult);
        if (itemIndex < testItems.size()) {
            VeldaZoItem item = testItems.get(itemIndex);
            sendTxOnCommand(item);
        } else {
            showFinalResult();

            testRunning = false;
            // Any earlier finish message is removed first, so only one dialog close is pending.
            handler.removeMessages(MSG_TEST_FINISHED);
            handler.sendEmptyMessageDelayed(
                    MSG_TEST_FINISHED, 5000);
        }
    }

    /**
     * Builds and sends the transmit-on command from the item's type, band, channel, resource
     * blocks and power. The set_tx_on_done reply leads to handleUrc after waitSeconds.
     */
    private void sendTxOnCommand(VeldaZoItem item) {
        if(item.type == NW_TYPE_LTE) {
            String cmd;
            // Bands accepted by isAllowedKey send the fields 0,6,4 after the channel, while all
            // other bands send 1,0,0.
            if(isAllowedKey(item.band)) {
                cmd = "AT+ERFTX=6,0,1," + item.band + "," + 2 + "," + item.channel + "," + 0
                        + "," + 6 + "," + 4 + "," + item.rbStart + ","
                        + 1 + "," + 0 + "," + item.power;
            } else {
                cmd = "AT+ERFTX=6,0,1," + item.band + "," + 2 + "," + item.channel + "," + 1
                        + "," + 0 + "," + 0 + "," + item.rbStart + ","
                        + 1 + "," + 0 + "," + item.power;
            }
            Log.d(TAG,item.name + " get lte startRB " + item.rbStart);
            lastCommand = new String[]{cmd, ""};
            sendATCommand(lastCommand, "set_tx_on_done");
        } else if(item.type == NW_TYPE_CDMA) {
            String cmd;
            cmd = "AT+ERFTX=13,4," + item.channel + "," + item.band +  "," + 84;
            lastCommand = new String[]{cmd, ""};
            sendATCommand(lastCommand, "set_tx_on_done");
        } else if(item.type == NW_TYPE_GSM) {
            String cmd;
            String bandFreq = "190";
            String bandNum = "128";
            // Only the three listed names change the channel and band values. Any other GSM name
            // keeps 190 and 128.
            if (item.name == "G 900") {
                bandFreq = "63";
                bandNum = "1";
            } else if (item.name == "G 1800") {
                bandFreq = "699";
                bandNum = "8";
            } else if (item.name == "G 1900") {
                bandFreq = "661";
                bandNum = "16";
            } else {
                bandFreq = "190";
                bandNum = "128";
            }
            cmd = "AT+ERFTX=2,1," + bandFreq + "," + 4100 + "," + bandNum + "," + 5 + "," + 6 + "," + 0;
            Log.d(TAG,item.name + " " + cmd);
            lastCommand = new String[]{cmd, ""};
            sendATCommand(lastCommand, "set_tx_on_done");
        } else if(item.type == NW_TYPE_WCDMA) {
            String cmd;
            cmd = "AT+ERFTX=0,0," + item.band + "," + item.channel + "," + item.power;
            lastCommand = new String[]{cmd, ""};
            sendATCommand(lastCommand, "set_tx_on_done");
        } else if(item.type == NW_TYPE_NR) {
            String cmd;
            // NR transmit goes through AT+EGMC instead of AT+ERFTX, and the power is truncated to
            // an int, so 23.9 is sent as 23.
            cmd =  "AT+EGMC=1,\"NrForcedTx\"," + 1 + "," + item.band + ","
                    + item.bandwidth + "," + item.channel + ","
                    + item.rbStart + "," + 1 + "," + 2 + ","
                    + item.rbCount + "," + (int) item.power + "," + 1;
            Log.d(TAG,item.name + " get nr startRB " + item.rbStart);
            lastCommand = new String[]{cmd, ""};
            sendATCommand(lastCommand, "set_tx_on_done");
        } else if(item.type == NW_TYPE_TDSCDMA) {
            String cmd;
            cmd = "AT+ERFTX=0,0," + item.band + "," + item.channel + "," + item.power;
            lastCommand = new String[]{cmd, ""};
            sendATCommand(lastCommand, "set_tx_on_done");
        } else {
            Log.d(TAG,"the error NW type! ");
        }
        // The reading window opens as soon as the command is sent, before its reply and the fetch
        // delay, so a reading cannot arrive while it is closed.
        testState.enable();
        Log.d(TAG,"Case under test:" + item.name);
    }

    /**
     * Turns transmit off for the scored item and closes the reading window.
     */
    private void sendTxOffCommand(VeldaZoItem item) {
        if (item.type == NW_TYPE_LTE) {
            this.lastCommand = new String[]{"AT+ERFTX=6,0,0", ""};
            sendATCommand(lastCommand, "tx_off_done");
        } else if (item.type == NW_TYPE_TDSCDMA) {
            this.lastCommand = new String[]{"AT+ERFTX=0,1", ""};
            sendATCommand(lastCommand, "tx_off_done");
        } else if (item.type == NW_TYPE_NR) {
            this.lastCommand = new String[]{"AT+EGMC=1,\"NrForcedTx\",0", ""};
            sendATCommand(lastCommand, "tx_off_done");
        } else if (item.type == NW_TYPE_CDMA) {
            this.lastCommand = new String[]{"AT+ERFTX=13,5", ""};
            sendATCommand(lastCommand, "tx_off_done");
        } else if (item.type == NW_TYPE_GSM) {
            this.lastCommand = new String[]{"AT+ERFTX=2,0", ""};
            sendATCommand(lastCommand, "tx_off_done");
        }else if (item.type == NW_TYPE_WCDMA) {
            this.lastCommand = new String[]{"AT+ERFTX=0,1", ""};
            sendATCommand(lastCommand, "tx_off_done");
        } else {
            Log.d(TAG, "Network type erro");
        }
        testState.disable();
        // Marks the item tested now, before tx_off_done arrives. By the time MSG_AFTER_TX_OFF
        // runs, the current item is already the next one.
        updateResult();
    }

    /**
     * Chooses the step after a transmit-off, based on whether the next item needs another RAT.
     */
    private void rebootOrNextStep() {
        int itemDex = 0;
        for (VeldaZoItem item : testItems) {
            if (item.tested) {
                itemDex++;
            } else {
                break;
            }
        }
        if (itemDex < testItems.size()) {
            int networkType = testItems.get(itemDex).type;
            // A change to WCDMA or TD-SCDMA needs a modem reboot, while other types switch with
            // setRat. When the next item has the same type, its transmit starts with no RAT
            // change.
            if (networkType != currentRat) {
                if (networkType == NW_TYPE_WCDMA
                        || networkType == NW_TYPE_TDSCDMA) {
                    lastCommand = new String[]{"AT+CFUN=1,1", ""};
                    sendATCommand(lastCommand, "delay_for_md_reboot");
                } else {
                    setRat();
                }
            } else {
                startNextTestCase();
            }
        } else {
            // After the last item the modem is rebooted once more. Register-on then leads through
            // scheduleRatCheck to the summary.
            lastCommand = new String[]{"AT+CFUN=1,1", ""};
            sendATCommand(lastCommand, "delay_for_md_reboot");
        }
    }

    /**
     * Scores the current item with reading rms and writes its result line. It then turns transmit
     * off, which advances to the next item.
     */
    private void handleTxPower(int rms) {
        if(!testState.getEnabled()) {
            Log.d(TAG,"not in fetching state, and ignore the power.");
            return;
        }
        boolean isSuccess = false;
        int itemIndex = 0;
        for (VeldaZoItem item : testItems) {
            if (item.tested) {
                itemIndex++;
            } else {
                break;
            }
        }
        if (itemIndex >= testItems.size()) {
            Log.d(TAG, "getmTxPwr:Index Out Of Bounds Exception");
            return;
        }
        VeldaZoItem testItem = testItems.get(itemIndex);
        if (testItem.type == NW_TYPE_LTE) {
            // LTE bands 7, 2 and 4 widen the threshold to 8. Other LTE bands keep the value left
            // by the previous item, and each non-LTE item resets it to 7.
            if (testItem.band == 7 ||
                    testItem.band == 2 ||
                    testItem.band == 4) {
                txThreshold = 8; // Give 1dBm offset
                Log.d(TAG,"Current testing LTE band  = " + testItem.band + "change the threshold to 18dBm for Garen/Yasuo");
            }
        } else {
            txThreshold = 7;
        }
        if (fetchMode.equals("NrFetchTxPwr")) {
            Log.d(TAG,"This is NR tx Power = " + rms);
            // The NR rule has only a lower bound. For a target of 23 and threshold 7, a raw
            // reading of 16 or more passes.
            if (rms >= (int) testItem.power - txThreshold){
                isSuccess = true;
            }
        } else {
            // Other types divide the reading by 8 with integer division and require it within
            // target ± threshold. For example, rms 160 gives 20, which passes for target 23 and
            // threshold 7 (range 16 to 30), while rms 100 gives 12 and fails.
            if ((rms/8 >= (int) testItem.power - txThreshold) &&
                    (rms/8 <= (int) testItem.power + txThreshold)) {
                isSuccess = true;
            }
            Log.d(TAG,"This is 2 3 4G tx Power = " + rms);
        }
        if (testItem.type == NW_TYPE_NR) {
            if (isSuccess) {
                currentResultLine = testItem.name + "                    "
                        + testItem.power + "               "
                        + decimalFormat.format(rms) + "               PASS";
            } else {
                currentResultLine = testItem.name + "                    "
                        + testItem.power + "               "
                        + decimalFormat.format(rms) + "               FAIL";
                // Only failures go into resultLog, failBandInfo and failedItems. Passing lines
                // reach the view only through updateResult.
                resultLog += currentResultLine;
                failBandInfo = failBandInfo + testItem.name + ";";
                failedItems.add(testItem);
            }
        } else if (testItem.type == NW_TYPE_GSM) {
            // GSM reads no power, so a missing reading still passes
            if (isSuccess) {
                currentResultLine = testItem.name + "                    "
                        + testItem.power + "               "
                        + decimalFormat.format(rms/8.0) + "               PASS";
            } else {
                currentResultLine = testItem.name + "                    "
                        + testItem.power + "               "
                        + "N/A"+ "               PASS";
            }
        } else {
            // The displayed value is the reading divided by 8.0 without truncation, so 180 shows
            // as 22.50 even though the pass check used 22.
            if (isSuccess) {
                currentResultLine = testItem.name + "                    "
                        + testItem.power + "               "
                        + decimalFormat.format(rms/8.0) + "               PASS";
            } else {
                currentResultLine = testItem.name + "                    "
                        + testItem.power + "               "
                        + decimalFormat.format(rms/8.0) + "               FAIL";
                resultLog += currentResultLine;
                failBandInfo = failBandInfo + testItem.name + ";";
                failedItems.add(testItem);
            }
        }
        Log.d(TAG, "GET_TX_POWER_DONE succeeded..tx= " +
                rms/8.0 + (isSuccess ? ",Pass" : ",Fail"));
        // Always called once a reading passes the window check, so each scored item is turned off
        // exactly once here.
        sendTxOffCommand(testItem);
    }

    /**
     * Marks the first untested item as tested and shows currentResultLine. Callers must set that
     * line first, as handleTxPower does.
     */
    private void updateResult() {
        int itemIndex = 0;
        for (VeldaZoItem item : testItems) {
            if (item.tested) {
                itemIndex++;
            } else {
                break;
            }
        }
        Log.d(TAG,"handlemTestResult:items=" +itemIndex);
        if (itemIndex < testItems.size()) {
            testItems.get(itemIndex).tested = true;
        }
        appendLog(currentResultLine);
    }

    /**
     * Shows the summary screen, or, in diagnostic mode, goes straight to quitTest.
     */
    private void showFinalResult() {
        if (diagnosticMode) {
            quitTest();
        } else {
            String result = "";
            // With 8 of 10 items failed, the rate is 80, and the retry note replaces the word
            // FAIL.
            final int rate = Math.round(((float) failedItems.size() / (float) testItems
                    .size()) * 100);
            Log.d(TAG,"failed case rate = " + rate + "%  (" + failedItems.size() + "/"
                    + testItems.size() + ").");

            // resultLog is only non-empty when at least one item failed, so an empty log means
            // every item passed.
            if (resultLog.length() > 0) {
                if (rate >= 80) {
                    result += "Test Result:PGREENSTART"
                            + getResources().getString(R.string.rftoolkit_retry_note)
                            + "PGREENEND<br/>";
                } else {
                    result += "Test Result: FAIL";
                }
                result += "<br/>";
                result += "Band Number          Set                Get               Result";
                result += "=========================================";
                result += resultLog;
            } else {
                result += "Test Result: PASS";
            }
            postResultHtml(result);
        }
    }

    /**
     * Stops the run: it removes pending step messages, turns off transmit for an unfinished item,
     * reboots the modem and waits for the countdown. With no item pending, it starts recovery at
     * once.
     */
    public void quitTest() {
        handler.removeMessages(MSG_DELAY_FOR_URC);
        handler.removeMessages(MSG_WAIT_URC_TIME_OUT);
        handler.removeMessages(MSG_RAT_CHECK);
        handler.removeMessages(MSG_SET_ECSRA);
        handler.removeMessages(MSG_DELAY_FOR_URC);
        handler.removeMessages(MSG_RAT_UNCHANGED);
        handler.removeMessages(MSG_SET_FLIGHT_MODE);
        handler.removeMessages(MSG_SET_RAT);

        int item_index = 0;
        for (VeldaZoItem item : testItems) {
            if (item.tested) {
                item_index++;
            } else {
                break;
            }
        }

        Log.d(TAG, "processQuit item index = " + item_index);
        Log.d(TAG, "processQuit test case sieze = " + testItems.size());

        // When every item is tested, transmit is already off, so recovery can start without a
        // reboot.
        if (item_index < testItems.size()) {
            int iNwType = testItems.get(item_index).type;
            if (iNwType == NW_TYPE_LTE) {
                lastCommand = new String[]{"AT+ERFTX=6,0,0", ""};
                sendATCommand(lastCommand, "");
            } else if (iNwType == NW_TYPE_TDSCDMA) {
                lastCommand = new String[]{"AT+ERFTX=0,1", ""};
                sendATCommand(lastCommand, "");
            } else if (iNwType == NW_TYPE_WCDMA) {
                lastCommand = new String[]{"AT+ERFTX=0,1", ""};
                sendATCommand(lastCommand, "");
            } else if (iNwType == NW_TYPE_CDMA) {
                lastCommand = new String[]{"AT+ERFTX=13,1", ""};
                sendATCommand(lastCommand, "");
            } else if (iNwType == NW_TYPE_NR) {
                lastCommand = new String[]{"AT+EGMC=1,\"NrForcedTx\",0", ""};
                sendATCommand(lastCommand, "");
            } else if (iNwType == NW_TYPE_GSM) {
                lastCommand = new String[]{"AT+ERFTX=2,0", ""};
                sendATCommand(lastCommand, "");
            } else {
                Log.d(TAG, "Network type erro");
            }
            lastCommand = new String[]{"AT+CFUN=1,1", ""};
            sendATCommand(lastCommand, "delay_for_md_reboot");
            try{
                // Wrapped so that a failure to show the countdown dialog does not break the quit
                // path.
                showDialog(REBORT_DIAG);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            testController.startRecovery();
        }
    }

    /**
     * Returns the slot to address requests to, or -99 when the radio capability is switching or
     * the property is empty. sendATCommand calls this on every send.
     */
    public int getMajorSim() {
        int majorSim = -99;
        boolean isCapabilitySwitching = false;

        // Asks slot 0 whether capability switching is in progress. If the bundle is missing or
        // unreadable, switching counts as false.
        Bundle capabilityBundle = radioManager.requestForTelephonyEvent(0, EVENT_QUERY_CAPABILITY_SWITCHING, null);
        if (capabilityBundle != null) {
            try {
                isCapabilitySwitching = capabilityBundle.getBoolean("isCapability");
                Log.d(TAG, "getMajorSim isCapabilitySwitching:" + isCapabilitySwitching);
            } catch (Exception ex) {
                Log.d(TAG, "getMajorSim Exception e:" + ex.toString());
            }
        }

        if (!isCapabilitySwitching) {
            String majorSimProp = SystemProperties.get("persist.vendor.radio.simswitch", "");
            if (majorSimProp == null || majorSimProp.equals("")) {
                Log.d(TAG, "[getMajorSim]: fail to get major SIM");
            } else {
                // The property is one-based, so "1" gives slot 0. A non-numeric value throws here.
                majorSim = Integer.parseInt(majorSimProp) - 1;
                Log.d(TAG, "[getMajorSim] currMajorSim-1: " + majorSim);
            }
        } else {
            Log.d(TAG, "[getMajorSim]: radio capability is switching");
        }
        return majorSim;
    }

    /**
     * Packs the strings into a bundle as count, string0 to stringN-1 and module, and sends it as
     * an OEM RIL request. telephonyCallback dispatches the reply on that module string.
     */
    public void invokeOemRilRequestStrings4(int slotId,  String[] strings, String module) {
        Log.d(TAG, "invokeOemRilRequestStrings()");
        if (strings == null) {
            return;
        }

        int count = strings.length;
        Bundle bundle = new Bundle();
        bundle.putInt("count", count);
        for (int index = 0; index < strings.length; index++) {
            bundle.putString("string" + index, strings[index]);
        }
        if (module != null){
            bundle.putString("module", module);
        }
        radioManager.requestForTelephonyEvent(slotId, EVENT_OEM_RIL_REQUEST, bundle);
    }

    /**
     * Decides whether a WCDMA or TD-SCDMA item can set its RAT now. If not, the modem is rebooted
     * so that register-on retries the check.
     */
    private void checkRatResult(boolean hasException, String[] result) {
        int b = 0;
        int itemIndex = 0;
        for (VeldaZoItem item : testItems) {
            if (item.tested) {
                itemIndex++;
            } else {
                break;
            }
        }
        if (itemIndex >= testItems.size()) {
            Log.d(TAG, "Index Out Of Bounds Exception");
            return;
        }
        VeldaZoItem item = testItems.get(itemIndex);
        if (!hasException && result != null) {
            for (String r : result) {
                Log.d(TAG, "get rat rturn value : " + r);
                // Takes the second comma field after the first 8 characters of each reply line.
                // The last line wins, and b stays 0 if the query failed.
                b = Integer.parseInt(r.substring(8).split(",")[1]);
                Log.d(TAG,"CSRAA value " + b);
            }
        } else {
            Log.d(TAG,"get rat info failed.... ");
        }
        // A WCDMA item needs 1 and a TD-SCDMA item needs 0. Since b stays 0 on a failed query, a
        // failed check sends a TD-SCDMA item on to setRat.
        if ((item.type == NW_TYPE_WCDMA && b == 1) ||
                (item.type == NW_TYPE_TDSCDMA && b == 0)) {
            setRat();
        } else {
            lastCommand = new String[]{"AT+CFUN=1,1", ""};
            sendATCommand(lastCommand, "delay_for_md_reboot");
        }
    }

    /**
     * Reads the first comma field after 13 characters of each reply line into cdmaBands; the last
     * line wins.
     */
    private void parseCdmaBand(boolean hasException, String[] result) {
        if (!hasException && result != null) {
            for (String r : result) {
                Log.d(TAG, "AT Rturn value : " + r);
                cdmaBands = Long.parseLong(r.substring(13).split(",")[0]);
                Log.d(TAG, "GET_BAND_INFO CDMA" + cdmaBands);
            }
        } else {
            Log.d(TAG, "GET_BAND_INFO failed.... ");
        }
    }

    /**
     * Parses the FDD band reply into the GSM, WCDMA, LTE and LTE big masks, then continues the
     * chain with set_tdd even when the query failed.
     */
    private void parseBandInfo(boolean hasException, String[] result) {
        if (!hasException && result != null) {
            String lteBigBandVal = "0";
            for (String s : result) {
                if (!isCapable) {
                    Log.d(TAG, "AT Rturn value : " + s);
                    String[] band = s.substring(8).split(",");
                    gsmBands = Long.parseLong(band[0]);
                    wcdmaBands = Long.parseLong(band[1]);
                    // Two decimal 32-bit halves are joined into one mask. For example, band[2]="5"
                    // and band[3]="1" give 5 | (1 << 32), which is 4294967301.
                    lteBands = Long.parseLong(band[2]) | (Long.parseLong(band[3]) << 32);
                    lteBigBands = Long.parseLong(band[4]);
                    Log.d(TAG, "GET_BAND_INFO GSM bands" + gsmBands);
                    Log.d(TAG, "GET_BAND_INFO WCDMA bands" + wcdmaBands);
                    Log.d(TAG, "GET_BAND_INFO LTE bands" + lteBands);
                    Log.d(TAG, "GET_BAND_INFO LTE big bands" + lteBigBands);
                } else {
                    Log.d(TAG, "AT Rturn value : " + s);
                    String[] band = s.substring(9).split(",");
                    // In this form, each field's characters 1 to 8 hold eight hex digits, and
                    // character 0 is skipped.
                    String gsmBandVal = band[0].substring(1, 9);
                    String wcdmaBandVal = band[1].substring(1, 9);
                    String lteBandVal = band[2].substring(1, 9);
                    String lteBandValLeft = band[2].substring(9, 17);
                    // The big-band part is read only when the LTE field has at least 25
                    // characters. Otherwise it stays "0", which gives a mask of 0.
                    if (band[2].length() >= 25) {
                        lteBigBandVal = band[2].substring(17, 25);
                    }
                    gsmBands = Long.parseLong(gsmBandVal, 16);
                    wcdmaBands = Long.parseLong(wcdmaBandVal, 16);
                    // The upper half is written first, so "00000001" low and "00000002" high parse
                    // as 0x0000000200000001. Parsing as unsigned keeps a set top bit from
                    // overflowing.
                    lteBands = Long.parseUnsignedLong(lteBandValLeft + lteBandVal, 16);
                    lteBigBands = Long.parseLong(lteBigBandVal, 16);
                    Log.d(TAG, "GET_BAND_INFO 1 LTE bands " + lteBandValLeft + lteBandVal + " Dec = " + lteBands);
                    Log.d(TAG, "GET_BAND_INFO 2 LTE bands big " + lteBigBandVal + " Dec = " + lteBigBands);
                }
            }
        } else {
            Log.d(TAG,"GET_BAND_INFO failed.... ");
        }
        lastCommand = new String[]{"AT+EWMPOLICY=0", ""};
        sendATCommand(lastCommand, "set_tdd");
    }

    /**
     * Parses the fourth field of the NR reply into the NR and NR big masks, using the same split
     * as the capable LTE case. The field needs at least 25 characters.
     */
    private void parseNrBand(boolean hasException, String[] result) {
        if (!hasException && result != null) {
            for (String r : result) {
                Log.d(TAG,"AT Rturn value : " + r);
                String[] b = r.substring(8).split(",");
                String nrBandVal = b[3].substring(1, 9);
                String nrBandValLeft = b[3].substring(9, 17);
                String nrBigBandVal = b[3].substring(17, 25);
                String nrString = nrBandValLeft + nrBandVal;
                nrBands = Long.parseUnsignedLong(nrString, 16);
                nrBigBands = Long.parseLong(nrBigBandVal, 16);
                Log.d(TAG,"GET_BAND_INFO 1 NR bands " + nrString + " Dec = " + nrBands);
                Log.d(TAG,"GET_BAND_INFO 2 NR bands big " + nrBigBandVal + " Dec = " + nrBigBands);
            }
        } else {
            Log.d(TAG,"GET_BAND_INFO NR failed.... ");
        }
        // Continues the chain with the CDMA query. Its get_cmda reply builds the items and starts
        // the run.
        lastCommand = new String[]{"AT+ECBANDCFG?", "+ECBANDCFG:"};
        sendATCommand(lastCommand, "get_cmda");
    }

    /**
     * Reads the TD-SCDMA mask from the second field, then continues the chain with set_nr whether
     * or not the query succeeded.
     */
    private void parseTdsBand(boolean hasException, String[] result) {
        if (!hasException && result != null) {
            for (String r : result) {
                Log.d(TAG,"AT Rturn value : " + r);
                tdscdmaBands = Long.parseLong(r.substring(8).split(",")[1]);
                // A TD-SCDMA mask equal to the WCDMA mask is set to 0 before any items are built
                // from it.
                if (wcdmaBands == tdscdmaBands) {
                    tdscdmaBands = 0;
                }
                Log.d(TAG, "GET_BAND_INFO TDSCDMA" + tdscdmaBands);
            }
        } else {
            Log.d(TAG,"GET_BAND_INFO failed.... ");
        }
        lastCommand = new String[]{"AT+ECBANDCFG?", "+ECBANDCFG:"};
        sendATCommand(lastCommand, "set_nr");
    }

    /**
     * Sends cmd on the major SIM's slot. A non-empty module makes the reply come back tagged,
     * while an empty one leaves the reply with no module, so telephonyCallback drops it.
     */
    private void sendATCommand(String[] cmd, String module) {
        Log.d(TAG,"send: " + cmd[0] + ",module:" + module);
        // Copied so that the NR fetch can swap in "+EGMC:" as the second string without changing
        // the caller's array.
        String[] cmdParams = new String[] { cmd[0], cmd[1] };
        if(cmd[0].equals("AT+EGMC=0,\"NrFetchTxPwr\"")) {
            Log.d(TAG,"Get NR tx power at here");
            cmdParams[1] = "+EGMC:";
        }
        if (!module.equals("")) {
            invokeOemRilRequestStrings4(getMajorSim(), cmdParams, module);
        } else {
            invokeOemRilRequestStrings4(getMajorSim(), cmd, null);
        }
    }

    /**
     * Receives every subscribed telephony event. Some steps are handled inline here, while others
     * are posted to handler with their delay.
     */
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            Log.d(TAG, " callback onTelephonyEventReport slotId:" + slotId +",eventId:" + eventId +",data:" + data);
            switch (eventId) {
                case EVENT_OEM_RIL_REQUEST:{
                    String[] msgResult = data.getStringArray("result");
                    boolean hasException = data.getBoolean("exception");
                    String module = data.getString("module");
                    Log.d(TAG, "onTelephonyEventReport hasException:" + hasException +",msgResult:" +
                            (msgResult != null ? msgResult.length : "") +",module:" + module);
                    // Each tag names the step its reply triggers, so the order of the band queries
                    // is kept by this chain rather than by any single method.
                    if("set_fdd".equals(module)) {
                        lastCommand = new String[]{"AT+ECSRA=2,1,0,1,1,0", ""};
                        sendATCommand(lastCommand, "set_fdd_done");
                    } else if("delay_for_md_reboot".equals(module)) {
                        // Cleared first, so a register-on report from the reboot itself is ignored
                        // until MSG_MODEM_REBOOTED arms it 3 s later.
                        registerForOn = false;
                        handler.sendEmptyMessageDelayed(MSG_MODEM_REBOOTED, 3000);
                    } else if("set_tx_on_done".equals(module)) {
                        handler.removeMessages(MSG_DELAY_FOR_URC);
                        // Any earlier fetch message is removed first, so only one fetch is pending
                        // per transmit-on.
                        handler.sendEmptyMessageDelayed(
                                MSG_DELAY_FOR_URC, waitSeconds * 1000);
                    } else if("rat_check".equals(module)) {
                        checkRatResult(hasException, msgResult);
                    } else if("set_ecsra".equals(module)) {
                        setNetworkMode();
                    } else if("set_fdd_done".equals(module)) {
                        lastCommand = isCapable ? new String[]{"AT+EPBSEH=?", "+EPBSEH:"}
                                : new String[]{"AT+EPBSE=?", "+EPBSE:"};
                        sendATCommand(lastCommand, "get_fdd_band_info");
                    } else if("get_fdd_band_info".equals(module)) {
                        parseBandInfo(hasException, msgResult);
                    } else if("set_tdd_done".equals(module)) {
                        lastCommand = new String[]{"AT+EPBSE=?", "+EPBSE:"};
                        sendATCommand(lastCommand, "get_tdd_band_info");
                    } else if("get_tdd_band_info".equals(module)) {
                        parseTdsBand(hasException, msgResult);
                    } else if("get_nr_band_info".equals(module)) {
                        parseNrBand(hasException, msgResult);
                    } else if("get_nr_tx_power".equals(module)) {
                        // The reply ends the wait whether it succeeded or not. Both outcomes go to
                        // handleTxPower through the handler.
                        handler.removeMessages(MSG_WAIT_URC_TIME_OUT);
                        if (!hasException) {
                            handler.removeMessages(MSG_NR_TX_POWER_DONE);
                            Message msg = handler.obtainMessage(MSG_NR_TX_POWER_DONE);
                            msg.obj = msgResult;
                            handler.sendMessageDelayed(msg, 0);
                        } else {
                            handler.removeMessages(MSG_NR_TX_POWER_FAILED);
                            handler.sendEmptyMessageDelayed(MSG_NR_TX_POWER_FAILED, 0);
                        }
                    } else if("set_rat_done".equals(module)) {
                        handler.removeMessages(MSG_SET_FLIGHT_MODE);
                        // Waits 8 s after the RAT change before setting flight mode.
                        handler.sendEmptyMessageDelayed(MSG_SET_FLIGHT_MODE, 8000);
                    } else if("set_flight_mode_done".equals(module)) {
                        handler.removeMessages(MSG_FLIGHT_MODE_DONE);
                        handler.sendEmptyMessageDelayed(MSG_FLIGHT_MODE_DONE, 0);
                    } else if("tx_off_done".equals(module)) {
                        handler.removeMessages(MSG_AFTER_TX_OFF);
                        handler.sendEmptyMessageDelayed(MSG_AFTER_TX_OFF, 0);
                    } else if("get_cmda".equals(module)) {
                        parseCdmaBand(hasException, msgResult);
                        // The last reply of the band-query chain. Every mask is now set, so the
                        // items can be built and the run started.
                        loadTestItems();
                        startTestRun();
                    } else if("set_nr".equals(module)) {
                        lastCommand = new String[]{"AT+EPBSEH=?", "+EPBSEH:"};
                        sendATCommand(lastCommand, "get_nr_band_info");
                    } else if("set_tdd".equals(module)) {
                        lastCommand = new String[]{"AT+ECSRA=2,0,1,0,1,0", ""};
                        sendATCommand(lastCommand, "set_tdd_done");
                    } else {
                        // Replies without a module tag, including those of commands sent with an
                        // empty module, end here without any further step.
                        Log.d(TAG, "onTelephonyEventReport inValid module:" + module
                                + ",invokeOemRilRequestStrings fail!");
                        return;
                    }
                    if(hasException) {
                        Log.d(TAG,"onTelephonyEventReport invokeOemRilRequestStrings fail!");
                    }else {
                        Log.d(TAG,"onTelephonyEventReport invokeOemRilRequestStrings success!");
                    }
                    break;
                }
                case EVENT_TX_POWER:{
                    boolean hasException = data.getBoolean("exception");
                    int[] result = data.getIntArray("result");
                    if (!hasException) {
                        // Successful readings are posted to the handler. A failed report does
                        // nothing, so the 10 s timeout scores the item instead.
                        handler.removeMessages(MSG_GET_TX_POWER_DONE);
                        Message msg = handler.obtainMessage(MSG_GET_TX_POWER_DONE);
                        msg.obj = result;
                        handler.sendMessageDelayed(msg, SEND_AT_DELAY_MILLIS);
                    } else {
                        Log.d(TAG,"GET_TX_POWER_DONE failed.... ");
                    }
                    break;
                }
                case EVENT_REGISTER_ON:{
                    boolean hasException = data.getBoolean("exception");
                    Log.d(TAG,"onTelephonyEventReport hasException:"+hasException);
                    if (!hasException) {
                        // Acts only once per reboot, and only after MSG_MODEM_REBOOTED has set the
                        // flag.
                        if (registerForOn) {
                            registerForOn = false;
                            scheduleRatCheck();
                        }
                    } else {
                        Log.d(TAG,"onTelephonyEventReport registerForOn error,hasException:" + hasException);
                    }
                    break;
                }
                default:
                    Log.d(TAG, " callback onTelephonyEventReport invalid event id!");
                    break;
            }
        }
    };

    @Override
    public void onResult(ConditionDetails detail) {
        handler.obtainMessage(MSG_CONDITION_CHECK_RESULT, detail).sendToTarget();
    }
}
