/*
 * Runs a full-screen RF test session. onCreate reads the mode, band values, round count and timers
 * from the launching Intent, builds a CommonTestSequence around the activity's handler and starts
 * it. Each message reaching the handler is first offered to testManager.handleMessage; the rest
 * drive the rounds, add rows to recordList and decide when to stop. Rounds repeat testTimes times
 * with sleepTimer seconds between them. Every way of stopping (last round, error, the volume-key
 * chord, low battery) ends in finalizeTest, which guards the reboot-mode request with
 * finalizeState and pendingMessages; returnResult then reports three flags to the caller and
 * closes the activity.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.veldazo.BandFrequencyProvider;
import app.veldazo.ChannelMeasurement;
import app.veldazo.ComboConfig;
import app.veldazo.KeyEventInterceptor;
import app.veldazo.LowBatteryListener;
import app.veldazo.OlcTracker;
import app.veldazo.PaResult;
import app.veldazo.ResultListAdapter;
import app.veldazo.RfNotificationHelper;
import app.veldazo.RfToolkitUtils;
import app.veldazo.TestItemInfo;
import util.SystemPropertyUtil;
import util.SystemUiController;
import radio.util.NetworkType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TestUI extends Activity implements OnClickListener, BandFrequencyProvider, LowBatteryListener {
    private static final String QUIT_RESULT_EXT = "timeout";
    private static final String ERROR_RESULT_EXT = "rebooterr";
    private static final String LOW_BATTERY_RESULT_EXT = "low_battery";
    private static final String TAG = "TestUI";

    private static final int EVT_MODEM_STATUS = 1003;
    private static final int EVOL = 1004;
    private static final int EVT_END_SEQ = 1006;
    private static final int EVOLS = 1008;
    private static final int EVT_TX_READY = 1011;
    private static final int EVT_SHOW_EXIT_DIALOG = 2000;
    private static final int EVT_START_TEST_OTHERS = 2001;
    private static final int EVT_TEST_ABORT = 2002;
    private static final int EVT_TEST_FINISHED = 2004;
    private static final int EVT_FINALIZE = 2005;
    private static final int DIALOG_TEST_ENV_EXIT_ID = 101;
    private static final int RESULT_STATUS_ERROR = 10;

    private TestMode wizardMode;
    private PriorityLevel tempMode;

    private long wcdmaBands = 0;
    private long gsmBands = 0;
    private long cdmaBands = 0;
    private long lteBands = 0;
    private long lteHighBands = 0;
    private long tdsBands = 0;
    private long nr5gBands = 0;
    private long nr5gHighBands = 0;
    private final KeyEventInterceptor screenStateHelper = new KeyEventInterceptor(this, TAG, null);

    public enum QuitReason {USER_QUIT, LOW_BAT, UNKNOWN}

    public enum FinalizeState {FINALIZING, FINALIZED, UNKNOWN}

    /**
     * Set once onLowBattery has requested an abort, so later low-battery callbacks send nothing
     * more.
     */
    private boolean lowBatteryStopped;
    /**
     * UNKNOWN until finalizeTest first runs, FINALIZING while the reboot-mode request is
     * outstanding, and FINALIZED once flushPendingMessages has run; it is read and written under
     * the activity lock together with pendingMessages.
     */
    private FinalizeState finalizeState;
    /**
     * Set after the first volume-key quit, so repeating the key chord sends no further aborts.
     */
    private boolean quitSent;
    private ArrayList<Message> pendingMessages;

    private ProgressDialog progressDialog;
    private CommonTestSequence testManager;

    private int testTimes;//number of test rounds
    private int testTimer;
    private int sleepTimer;//seconds to wait between test rounds
    private RfNotificationHelper statusMonitor;

    /**
     * Counters for the quit chord in onKeyUp; lastKeyTime is the time of the previous volume key
     * release, in epoch milliseconds.
     */
    private int volumeUpCount;
    private int volumeDownCount;
    private long lastKeyTime;

    private void initViews() {
        setContentView(R.layout.activity_patestui);
        recordList = findViewById(R.id.testrecords);
        recordList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if (isServiceMode()) {
            final TextView quitTipTxt = findViewById(R.id.quit_tip_txt);
            quitTipTxt.setText("");
        }
    }

    /**
     * Diagnostic and CustomService modes skip per-case rows and summaries, show a progress dialog
     * instead, and return a result as soon as the test finishes.
     */
    private boolean isServiceMode() {        return (wizardMode == TestMode.Diagnostic || wizardMode == TestMode.CustomService);    }

    /**
     * Sends every message that finalizeTest held while FINALIZING. It is called from both
     * EVT_TEST_FINISHED and EVT_FINALIZE, so any finalizeTest call after this sends its message at
     * once.
     */
    private void flushPendingMessages() {
        synchronized (TestUI.this) {
            finalizeState = FinalizeState.FINALIZED;
            for (Message m : pendingMessages) {
                m.sendToTarget();
            }
            pendingMessages.clear();
        }
    }

    /**
     * Result code 1 carries three booleans: "low_battery" holds hasPendingReboot, "timeout" holds
     * isCompleted and "rebooterr" holds isAborted.
     */
    private void returnResult() {
        Intent intentMessage = new Intent();
        intentMessage.putExtra(LOW_BATTERY_RESULT_EXT, testManager.hasPendingReboot());
        intentMessage.putExtra(QUIT_RESULT_EXT, testManager.isCompleted());
        intentMessage.putExtra(ERROR_RESULT_EXT, testManager.isAborted());
        setResult(1, intentMessage);
        finish();
    }

    private ListView recordList;
    private ResultListAdapter resultAdapter = null;
    private List<TestItemInfo> records = null;

    /**
     * records is the list shared with ResultListAdapter, which appends rows through addItem; the
     * observer scrolls to the last row after each change.
     */
    private void initRecordAdapter() {
        records = new LinkedList<TestItemInfo>();
        resultAdapter = new ResultListAdapter((LinkedList) records, this);
        recordList.setAdapter(resultAdapter);
        // auto-scroll on adapter change
        resultAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                recordList.setSelection(resultAdapter.getCount() - 1);
            }
        });
    }

    private void showErrorDialog(int errorCode) {
        showUnrecoverableErrorDialog("e" + errorCode);
    }

    /**
     * Not cancelable, so the session waits here until OK is pressed, and pressing OK ends the
     * session.
     */
    private void showUnrecoverableErrorDialog(String details) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View dataCallView = inflater.inflate(R.layout.layout_dialog_rftoolkit_testui_quit, null);
        final Button btnOK = (Button) dataCallView.findViewById(R.id.dialog_btn_ok);
        final TextView alertTextView = (TextView) dataCallView.findViewById(R.id.dialog_content);
        final TextView detailsView = dataCallView.findViewById(R.id.details_content);

        final Dialog dialog = builder.create();
        // The custom view is set after show(), because AlertDialog installs its own layout when it
        // is first shown and would replace a view set earlier.
        dialog.show();
        dialog.getWindow().setContentView(dataCallView);
        alertTextView.setText(getString(R.string.rf_toolkit_unrecovery_error));
        detailsView.setText(details);
        detailsView.setTextColor(getColor(R.color.green));
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Forcing testTimes to 1 makes EVT_END_SEQ decrement it to 0, so the summary is
                // shown and finalizeTest(false) runs with no further rounds.
                testTimes = 1;
                handler.obtainMessage(EVT_END_SEQ).sendToTarget();
            }
        });
    }

    /**
     * Informational only: OK just dismisses the dialog and the test keeps running.
     */
    private void showQuitDialog(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View dataCallView = inflater.inflate(R.layout.layout_dialog_rftoolkit_testui_quit, null);
        final Button btnOK = (Button) dataCallView.findViewById(R.id.dialog_btn_ok);
        final TextView alertTextView = (TextView) dataCallView.findViewById(R.id.dialog_content);
        final TextView contentView = dataCallView.findViewById(R.id.details_content);

        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(dataCallView);
        alertTextView.setText(title);
        contentView.setText(content);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(this.getString(R.string.label_TestUI_testing));
        progressDialog.setMessage(this.getString(R.string.label_TestUI_dontQuit));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The first start (EVT_TX_READY) launches the case run with tempMode and the ENDC run, both
     * given testTimer; later rounds (EVT_START_TEST_OTHERS) only call reset(false).
     */
    private void startTest(boolean isBootStart) {
        if (isBootStart) {
            testManager.runCaseWithPolicy(this, tempMode, testTimer);
            testManager.runEndc(testTimer);
            if (isServiceMode()) {
                resultAdapter.addItem(new TestItemInfo("Testing ..."));
                showProgressDialog();
            }
        }
        testManager.reset(isBootStart);
    }

    /**
     * Created with no looper argument in a field initializer, so it is bound to the main thread.
     * Messages not consumed by testManager.handleMessage reach the switch, and ids with no case
     * are ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg:" + msg.what);
            if (testManager.handleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case EVOL:
                    // EVOL carries one PaResult. On status 10 outside diagnostic mode the error
                    // dialog waits for OK; in diagnostic mode the session ends at once through
                    // testTimes = 1.
                    PaResult evolCaseResult = (PaResult) msg.obj;
                    reportResult(evolCaseResult);
                    if (evolCaseResult.status == RESULT_STATUS_ERROR) {
                        if (RfToolkitUtils.isDiagnosticMode(wizardMode) == false) {
                            showErrorDialog(evolCaseResult.status);
                            break;
                        }
                        testTimes = 1;
                        handler.obtainMessage(EVT_END_SEQ).sendToTarget();
                    } else {
                        testManager.runNext();
                    }
                    break;

                case EVOLS:
                    ArrayList<PaResult> evolsResult = (ArrayList<PaResult>) msg.obj;
                    reportResults(evolsResult);
                    // Only the first entry's status chooses between the error dialog and the next
                    // case; an empty list throws IndexOutOfBoundsException.
                    if (evolsResult.get(0).status == RESULT_STATUS_ERROR) {
                        showErrorDialog(evolsResult.get(0).status);
                    } else {
                        testManager.runNext();
                    }
                    break;
                // Example: testTimes 3 and sleepTimer 5 give two more rounds, each started 5000 ms
                // after an EVT_END_SEQ; the third EVT_END_SEQ brings testTimes to 0 and calls
                // finalizeTest(false). A launch value of 0 still ends after one round, because the
                // check is > 0.
                case EVT_END_SEQ:
                    summarizeResults();
                    testTimes--;
                    if (testTimes > 0) {
                        sendEmptyMessageDelayed(EVT_START_TEST_OTHERS, sleepTimer * 1000);
                    } else {
                        Log.d(TAG, "The whole test ends ....");
                        finalizeTest(false);
                    }
                    break;
                case EVT_START_TEST_OTHERS:
                    startTest(false);
                    break;

                // obj is a Boolean. true is ignored; false adds an error row and, outside
                // diagnostic mode, waits on the unrecoverable-error dialog.
                case EVT_MODEM_STATUS:
                    boolean modemReady = (boolean) (msg.obj);
                    if (modemReady) {
                        break;
                    }
                    resultAdapter.addItem(new TestItemInfo("err " + TestUI.this.getString(R.string.label_wizarUI_cond_modemstatus), true));
                    if (!RfToolkitUtils.isDiagnosticMode(wizardMode)) {
                        showUnrecoverableErrorDialog(getString(R.string.label_wizarUI_cond_modemstatus));
                        break;
                    }
                    // Fetch test results ...
                    testTimes = 1;
                    handler.obtainMessage(EVT_END_SEQ).sendToTarget();
                    break;
                case EVT_TX_READY:
                    Log.d(TAG, "tx antennas are ready and start tests.");
                    startTest(true);
                    break;
                // Outside service and diagnostic modes the activity stays open, showing the rows
                // up to "Test End".
                case EVT_TEST_FINISHED:
                    resultAdapter.addItem(new TestItemInfo("Test End"));
                    flushPendingMessages();
                    if (isServiceMode() || RfToolkitUtils.isDiagnosticMode(wizardMode)) {
                        dismissProgress();
                        returnResult();
                    }
                    break;
                // A user quit goes straight to EVT_FINALIZE and returnResult. A low-battery stop
                // adds a row and goes through EVT_TEST_FINISHED, so outside service modes the
                // results stay on screen.
                case EVT_TEST_ABORT: {
                    Log.d(TAG, "stop pending test done, reason=" + msg.obj);
                    boolean quitDirectly = true;
                    if (QuitReason.LOW_BAT == ((QuitReason) msg.obj)) {
                        resultAdapter.addItem(new TestItemInfo(TestUI.this.getString(R.string.label_testUI_lowbattery), true));
                        quitDirectly = false;
                    }
                    finalizeTest(quitDirectly);
                }
                break;
                case EVT_FINALIZE:
                    flushPendingMessages();
                    returnResult();
                    break;
                case EVT_SHOW_EXIT_DIALOG:
                    showDialog(DIALOG_TEST_ENV_EXIT_ID);
                    break;
            }
        }
    };

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Counts are read before pause(), and service modes return after pausing without adding rows.
     * Otherwise the rows are "No test cases." when there are zero cases, "All Pass!" when there
     * are no failures or exceptions, or else one row for each nonzero count.
     */
    private void summarizeResults() {
        int failCount = testManager.getCaseCountFor(TestResult.FAIL);
        int exceptionCount = testManager.getCaseCountFor(TestResult.EXPECTION);
        testManager.pause();
        if (isServiceMode()) {
            return;
        }
        if (testManager.getCaseCount() == 0) {
            resultAdapter.addItem(new TestItemInfo("No test cases."));
            return;
        } else if (failCount == 0 && exceptionCount == 0) {
            resultAdapter.addItem(new TestItemInfo("All Pass!"));
            return;
        }
        if (failCount > 0) {
            resultAdapter.addItem(new TestItemInfo("Failed cases: " + failCount, true));
        }
        if (exceptionCount > 0) {
            resultAdapter.addItem(new TestItemInfo("Exception cases: " + exceptionCount, true));
        }
    }

    /**
     * Only the first call passes msg to RebootModemService.requestRebootMode. Calls made while
     * FINALIZING queue msg for flushPendingMessages, and calls made after FINALIZED send msg at
     * once.
     */
    private void finalizeTest(boolean quitDirectly) {
        synchronized (TestUI.this) {
            Message msg;
            if (quitDirectly) {
                msg = handler.obtainMessage(EVT_FINALIZE);
            } else {
                msg = handler.obtainMessage(EVT_TEST_FINISHED);
            }
            if (finalizeState == FinalizeState.UNKNOWN) {
                finalizeState = FinalizeState.FINALIZING;
                RebootModemService.getInstance(this).requestRebootMode(msg, false);
            } else if (finalizeState == FinalizeState.FINALIZING) {
                Log.d(TAG, "already in finalizing ...");
                pendingMessages.add(msg);
            } else {
                msg.sendToTarget();
            }
        }
    }

    /**
     * The results are handed to the ENDC controller even in service modes. Rows are added for
     * items whose last result passed, or for every item once isRetryExhausted is true.
     */
    private void reportResults(ArrayList<PaResult> ret) {
        ComboConfig cfgBundle = testManager.getEndcController().acquireCase(ret);
        if (isServiceMode()) {
            return;
        }
        if (cfgBundle == null) {
            return;
        }
        for (ChannelMeasurement cfg : cfgBundle.items) {
            if (testManager.isRetryExhausted() || (cfg.getLastResult() == TestResult.PASS)) {
                resultAdapter.addItem(cfg.toReportItem());
            }
        }
    }

    private void reportResult(PaResult ret) {
        // The controller receives the result before the service-mode return, and a non-PASS case
        // calls OlcTracker.requestRaise in every mode.
        ChannelMeasurement cfg = testManager.getCaseController().selectNext(ret);
        if (cfg != null) {
            if (cfg.getLastResult() != TestResult.PASS) {
                OlcTracker.getInstance().requestRaise();
            }
        }
        if (isServiceMode()) {
            return;
        }
        if (cfg == null) {
            return;
        }
        // While isRetryExhausted is false, a failed case adds no row, so only passes are shown
        // until retries run out.
        if (testManager.isRetryExhausted() || (cfg.getLastResult() == TestResult.PASS)) {
            resultAdapter.addItem(cfg.toReportItem());
        }
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up under the same lock that finalizeTest, onKeyUp and onLowBattery use.
        synchronized (this) {
            finalizeState = FinalizeState.UNKNOWN;
            pendingMessages = new ArrayList<>();
            quitSent = false;
            lowBatteryStopped = false;
        }

        // The "true" set here is paired with the "false" set in onDestroy.
        SystemPropertyUtil.setRfToolkitRunning("true");
        // When the Intent lacks these extras, the modes default to QtTest and ORDINARY.
        wizardMode = TestMode.fromIndex(getIntent().getIntExtra("WizardMode",
                TestMode.QtTest.ordinal()));
        tempMode = PriorityLevel.fromIndex(getIntent().getIntExtra("TempMode",
                PriorityLevel.ORDINARY.ordinal()));
        testManager = new CommonTestSequence(this, wizardMode, handler);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        statusMonitor = new RfNotificationHelper(this);

        // requestWindowFeature must come before setContentView, which initViews calls further
        // down.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide statusbar of Phone
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

        Intent it = getIntent();
        Log.d(TAG, "Wizard mode = " + wizardMode + ", temp=" + tempMode);
        // Each extra defaults to 0; if a read throws, that field and every later one in this block
        // stay 0 and creation continues.
        try {
            lteBands = it.getLongExtra("ltebands", 0);
            Log.d(TAG, "onCreate get lte band" + lteBands);
            lteHighBands = it.getLongExtra("ltehighbands", 0);
            Log.d(TAG, "onCreate get lte higt band" + lteHighBands);
            gsmBands = it.getLongExtra("gsmbands", 0);
            wcdmaBands = it.getLongExtra("wcdmabands", 0);
            cdmaBands = it.getLongExtra("cdmabands", 0);
            Log.d(TAG, "get gsm cap=" + gsmBands + ", wcdma bap=" + wcdmaBands + ", cdma cap=" + cdmaBands);
            tdsBands = it.getLongExtra("tdsbands", 0);
            Log.d(TAG, "onCreate get mTdsBands band" + tdsBands);
            testTimes = it.getIntExtra("testtimes", 0);
            Log.d(TAG, "onCreate get mTestTimes" + testTimes);
            testTimer = it.getIntExtra("testtimer", 0);
            Log.d(TAG, "onCreate get mTestTimer " + testTimer);
            sleepTimer = it.getIntExtra("sleeptimer", 0);
            Log.d(TAG, "onCreate get mSleepTimer" + sleepTimer);
            nr5gBands = it.getLongExtra("5gBands", 0);
            Log.d(TAG, "onCreate get nr5gbands" + nr5gBands);
            nr5gHighBands = it.getLongExtra("5gHighBands", 0);
            Log.d(TAG, "onCreate get nr5ghighbands" + nr5gHighBands);
        } catch (Exception ex) {
            Log.d(TAG, "onCreate Exception:" + ex.toString());
        }

        initViews();
        initRecordAdapter();
        testManager.start(this);
        statusMonitor.showNotification();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Log.d(TAG, "onCreateDialog");
        if (id == DIALOG_TEST_ENV_EXIT_ID) {
            final AlertDialog alert = new AlertDialog.Builder(this)
                    .setTitle("Close").setMessage("Exiting test environment,please wait.")
                    .setCancelable(false).create();
            // Counts down 15 s, showing the seconds left on each tick, then cancels the dialog and
            // finishes the activity.
            new CountDownTimer(15000, 1000) {
                public void onTick(long millisUntilFinished) {
                    alert.setMessage("Wait for exit test environment: " + (millisUntilFinished / 1000));
                }

                public void onFinish() {
                    alert.cancel();
                    finish();
                }
            }.start();
            return alert;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy, test state=" + finalizeState);
        // Removing all queued messages first keeps delayed rounds and finalize steps from running
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        statusMonitor.cancelNotification();
        // If finalizeTest never ran, the sequence is terminated here instead, with no reboot-mode
        // request.
        if (finalizeState == FinalizeState.UNKNOWN) {
            testManager.terminateAll();
            finalizeState = FinalizeState.FINALIZED;
        }
        testManager.release();
        SystemPropertyUtil.setRfToolkitRunning("false");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown KEY=" + keyCode + ", event=" + event);
        // Back never leaves the activity: it only shows how to quit, and returning true consumes
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog(getString(R.string.label_testUI_how_to_quit), "");
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp KEY=" + keyCode + ", event=" + event);
        // A volume press counts only if it follows the previous one within 1000 ms; a longer gap
        // resets both counters. Example: down at 0 ms, down at 300, up at 600 and up at 900 give 2
        // and 2 and send EVT_TEST_ABORT with USER_QUIT, while an up after a 1500 ms gap restarts
        // at up 1, down 0.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (System.currentTimeMillis() - lastKeyTime > 1000) {
                volumeDownCount = 1;
                volumeUpCount = 0;
            } else {
                volumeDownCount++;
            }
            lastKeyTime = System.currentTimeMillis();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (System.currentTimeMillis() - lastKeyTime > 1000) {
                volumeUpCount = 1;
                volumeDownCount = 0;
            } else {
                volumeUpCount++;
            }
            lastKeyTime = System.currentTimeMillis();
        }
        if (volumeDownCount >= 2 && volumeUpCount >= 2) {
            synchronized (TestUI.this) {
                if (quitSent == false) {
                    testManager.terminateWithCallback(handler.obtainMessage(EVT_TEST_ABORT, QuitReason.USER_QUIT));
                    quitSent = true;
                    Toast.makeText(this, "Quit by keys!", Toast.LENGTH_LONG).show();
                }
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent:" + intent);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        screenStateHelper.unregisterInterceptor();
        SystemUiController.getInstance().restoreSystemBars(getContentResolver());
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        screenStateHelper.registerInterceptor(7);
        SystemUiController.getInstance().hideSystemBars(getWindow().getInsetsController(), getWindow().getDecorView(), getContentResolver(), true);
    }

    /**
     * Returns the value read from the matching Intent extra; any type without a case here gets 0.
     */
    @Override
    public long getBandFrequency(NetworkType type) {
        long ret = 0;
        switch (type) {
            case LTE:
                ret = lteBands;
                break;
            case LTE_High:
                ret = lteHighBands;
                break;
            case GSM:
                ret = gsmBands;
                break;
            case WCDMA:
                ret = wcdmaBands;
                break;
            case CDMA:
                ret = cdmaBands;
                break;
            case SUB6:
                ret = nr5gBands;
                break;
            case NR5G_High:
                ret = nr5gHighBands;
                break;
            default:
                ret = 0;
                break;
        }
        return ret;
    }

    @Override
    public void onLowBattery() {
        synchronized (TestUI.this) {
            if (!lowBatteryStopped) {
                Log.e(TAG, "stop test because of low battery.");
                testManager.terminateWithCallback(handler.obtainMessage(EVT_TEST_ABORT, QuitReason.LOW_BAT));
                lowBatteryStopped = true;
            }
        }
    }
}
