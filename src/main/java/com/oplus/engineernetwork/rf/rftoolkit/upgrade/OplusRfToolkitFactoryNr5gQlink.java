/*
 * Runs a repeated NR 5G qlink factory test. It first puts the modem helper into mode 3 and checks
 * that either NR band class reports support. A worker loop then runs a ping test and a slave-ID
 * read in each round, counts passes and failures, and saves the counts to the "configuration"
 * preferences. The worker runs off the UI thread, so results reach the screen only through
 * uiHandler messages. A second loop waits in 20 s slices alongside it, and both loops poll the
 * shared mStopped flag between steps; the Stop button and onDestroy set that flag. Launched with
 * the isTest extra, the activity resumes the saved target and counts and starts on its own.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import rf.aging.RfAgingHelper;
import rf.aging.RfToolkitBaseActivity;

public class OplusRfToolkitFactoryNr5gQlink extends RfToolkitBaseActivity implements View.OnClickListener {

    private static final String TAG = "OplusRfToolkitFactoryNr5gQlink";

    /**
     * Message codes the worker posts to uiHandler. PASS and FAIL refresh the counts; STOPPED and
     * DEAD also show the verdict and return the buttons to idle.
     */
    private static final int MSG_TEST_PASS = 401;
    private static final int MSG_TEST_FAIL = 402;
    private static final int MSG_TEST_STOPPED = 403;
    private static final int MSG_TEST_DEAD = 404;

    private static final int RUNNING_STATE_START = 1;
    private static final int RUNNING_STATE_STOP = 2;

    /**
     * Bits ORed into a round's result, where any nonzero result counts the round as failed.
     * TEST_ERR_FTM is only used by the mode-entry retry in startTest.
     */
    private static final int TEST_ERR_PING = 0x02;
    private static final int TEST_ERR_SLAVID = 0x03;
    private static final int TEST_ERR_FTM = 0x06;

    /**
     * Band classes passed to getSupportBand. A result above zero for either class lets the test
     * run.
     */
    private static final int GSM_BAND_CLASS_NR_LOW = 6;
    private static final int GSM_BAND_CLASS_NR_HIGH = 7;

    /**
     * mTestTimes is the round target, mTestCount the rounds completed and mFailCount the failed
     * rounds. The worker thread writes the counts and uiHandler reads them for display.
     */
    private int mTestTimes = 0;
    private int mTestCount = 0;
    private int mFailCount = 0;
    private int mMonitoredCount;
    private long mNr5gBands = 0;
    private long mNr5gHighBands = 0;

    /**
     * Written on the UI thread and polled by both loops between steps, so a stop takes effect at
     * the loop's next check rather than in the middle of a helper call.
     */
    private boolean mStopped = false;
    /**
     * While this is true, the BLER step of each round is skipped.
     */
    private boolean mQlinkBler = true;

    private RfAgingHelper mFtm;

    // Widgets
    private Button startButton = null;
    private Button stopButton = null;
    private CheckBox berTestCb = null;
    private CheckBox pingTestCb = null;
    private CheckBox readSlaveIdCb = null;
    private TextView failCountTv = null;
    private TextView testCountTv = null;
    private TextView testResultTv = null;
    private EditText testTimesEt = null;

    private SharedPreferences mPreferences = null;
    private SharedPreferences.Editor mEditor = null;

    /**
     * Each round sleeps 500 ms before each step. A round fails when res is nonzero, and the counts
     * are committed after every round, so a relaunch with the isTest extra resumes from the last
     * finished round.
     */
    private Thread testThread = new Thread() {
        @Override
        public void run() {
            try {
                while (mTestCount < mTestTimes) {
                    if (mStopped) {
                        break;
                    }

                    sleep(500);
                    int res = 0;
                    if (mFtm.qlinkPingTest(1) < 0) {
                        Log.e(TAG, "Ping Test Fail");
                        res |= TEST_ERR_PING;
                    }

                    if (mStopped) {
                        break;
                    }

                    sleep(500);
                    if (mFtm.qlinkReasSlaveId(1) < 0) {
                        Log.e(TAG, "Read SlaveID Fail");
                        res |= TEST_ERR_SLAVID;
                    }

                    if (mStopped) {
                        break;
                    }

                    sleep(500);
                    // The BLER outcome never changes res, so it cannot fail a round.
                    if (!mQlinkBler) {
                        if (mFtm.qlinkBlerTest(1) < 0) {
                            Log.d(TAG, "do nothing with bler test.");
                        }
                        sleep(500);
                    }

                    Log.e(TAG, "All test result: " + res);
                    mTestCount++;
                    if (0 != res) {
                        mFailCount++;
                        Message msg = uiHandler.obtainMessage(MSG_TEST_FAIL);
                        msg.arg1 = res;
                        uiHandler.sendMessage(msg);
                    } else {
                        uiHandler.sendEmptyMessage(MSG_TEST_PASS);
                    }
                    // commit writes synchronously here on the worker thread, which keeps this disk
                    // work off the UI thread.
                    mEditor.putInt("mFailCount", mFailCount);
                    mEditor.putInt("mTestCount", mTestCount);
                    mEditor.commit();

                    if (mStopped) {
                        break;
                    }

                    sleep(500);
                }
                // Only a natural finish reports MSG_TEST_STOPPED; a user stop is reported by the
                // delayed MSG_TEST_DEAD from onClick. For example, a target of 0 skips the loop
                // and at once reports PASS with zero counts.
                if (!mStopped) {
                    uiHandler.sendEmptyMessage(MSG_TEST_STOPPED);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Records the completed-round count, then waits up to 20 s in 1 s sleeps. It checks mStopped
     * every second, so a stop ends the wait within about a second.
     */
    private Thread monitorDeadThread = new Thread() {
        @Override
        public void run() {
            Log.e(TAG, "Start monitorDeadThread!");
            while (mTestCount < mTestTimes) {
                if (mStopped) {
                    break;
                }

                mMonitoredCount = mTestCount;
                int countdown = 20;
                try {
                    while (!mStopped && (countdown > 0)) {
                        sleep(1000);
                        countdown--;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            Log.e(TAG, "Exit monitorDeadThread!");
        }
    };


    /**
     * Created during field initialisation, so it handles messages on the activity's main thread
     * and is the only path for view updates from the worker. STOPPED and DEAD fall through to
     * default, which only breaks.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage:" + msg.what);
            switch (msg.what) {
                case MSG_TEST_PASS:
                case MSG_TEST_FAIL:
                    showCounts(mFailCount, mTestCount);
                    break;

                case MSG_TEST_STOPPED:
                case MSG_TEST_DEAD:
                    showCounts(mFailCount, mTestCount);
                    showResult(mFailCount, mTestCount);
                    setRunningState(RUNNING_STATE_STOP);
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rf_toolkit_factory_qlink);

        // Keeps the screen on for the whole length of a long run.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mFtm = RfAgingHelper.getInstance(this);
        initViews();
        showStartDialog();
    }

    private void initViews() {
        berTestCb = (CheckBox) findViewById(R.id.berTestCb);
        pingTestCb = (CheckBox) findViewById(R.id.pingTestCb);
        readSlaveIdCb = (CheckBox) findViewById(R.id.readSlavedIdCb);
        // The per-test check boxes are hidden, and every round runs both the ping and the slave-ID
        // steps regardless of them.
        berTestCb.setVisibility(View.GONE);
        pingTestCb.setVisibility(View.GONE);
        readSlaveIdCb.setVisibility(View.GONE);
        startButton = (Button) findViewById(R.id.startTestBt);
        stopButton = (Button) findViewById(R.id.stopTestBt);
        stopButton.setEnabled(false);
        failCountTv = (TextView) findViewById(R.id.failCountTv);
        testCountTv = (TextView) findViewById(R.id.testCountTv);
        testResultTv = (TextView) findViewById(R.id.testResultTv);

        failCountTv.setTextColor(Color.parseColor("#ff0000"));
        testCountTv.setTextColor(Color.parseColor("#00ff00"));

        testTimesEt = (EditText) findViewById(R.id.testTimesEt);
        testTimesEt.setText("1000"); // set default value to 1000 times.

        startButton.setOnClickListener(this); // set event listener for the
                                              // button
        stopButton.setOnClickListener(this);

        // read configuration from sharedPrefrence file
        if (mPreferences == null) {
            // The editor is created once and reused by onClick and the worker for every count
            // write.
            mPreferences = getSharedPreferences("configuration",
                    MODE_PRIVATE);
            mEditor = mPreferences.edit();
        }

        Intent intent = getIntent();
        // With isTest set, the activity resumes the saved target and counts instead of starting
        // from zero. A target missing from the preferences falls back to 1000 rounds.
        if (intent.getBooleanExtra("isTest", false)) {
            try {
                mFailCount = mPreferences.getInt("mFailCount", 0);
                mTestCount = mPreferences.getInt("mTestCount", 0);
                mTestTimes = mPreferences.getInt("mTestTimes", 1000);
                testTimesEt.setText(Integer.toString(mTestTimes));
                startTest();
            } catch (Exception ce) {
                Log.d(TAG, "Extra fail.");
            }
        }
    }

    private void showCounts(int failCount, int testCount) {
        failCountTv.setText("Fail counts: " + failCount);
        testCountTv.setText("Test counts: " + testCount);
    }

    private void showResult(int failCount, int testCount) {
        if (failCount > 0) {
            testResultTv.setText("FAIL");
            testResultTv.setTextColor(Color.parseColor("#ff0000"));
        } else {
            testResultTv.setText("PASS");
            testResultTv.setTextColor(Color.parseColor("#00ff00"));
        }
    }

    private void startTest() {
        setRunningState(RUNNING_STATE_START);

        showCounts(mFailCount, mTestCount);
        testResultTv.setText("");

        int res = 0;
        int attempts = 0;
        // Tries entering mode 3 up to three times; if the helper still refuses, the test stops.
        do {
            res = 0;
            int enter_mode = 3;
            if (mFtm.mobileEnterMode(enter_mode) < 0) {
                Log.e(TAG, "Set FTM fail");
                res = TEST_ERR_FTM;
            }
        } while (0 != res && ++attempts < 3);
        if (0 != res) {
            setRunningState(RUNNING_STATE_STOP);
            Toast.makeText(this, "Set FTM fail", Toast.LENGTH_LONG).show();
            return;
        }

        // Example: a low-class mask of 0 with a high-class mask of 0x4 still starts the test,
        // because the test stops only when both masks are zero or negative.
        mNr5gBands = mFtm.getSupportBand((short) GSM_BAND_CLASS_NR_LOW);
        Log.d(TAG, "get mNr5gBands band" + mNr5gBands);
        mNr5gHighBands = mFtm.getSupportBand((short) GSM_BAND_CLASS_NR_HIGH);
        Log.d(TAG, "get mNr5gHighBands high band" + mNr5gHighBands);

        if ((0 >= mNr5gBands) && (0 >= mNr5gHighBands)) {
            setRunningState(RUNNING_STATE_STOP);
            Toast.makeText(this, "This device not support nr 5g.", Toast.LENGTH_LONG).show();
        } else {
            // The thread fields serve as Runnables, and each start wraps them in fresh Thread
            // objects, so Start can be pressed again after a finished run.
            new Thread(testThread).start();
            new Thread(monitorDeadThread).start();
        }
    }

    /**
     * Start and the times field are enabled only while idle, and Stop only while running.
     */
    private void setRunningState(int state) {
        switch (state) {
            case RUNNING_STATE_START:
                startButton.setEnabled(false);
                stopButton.setEnabled(true);
                testTimesEt.setEnabled(false);
                break;

            case RUNNING_STATE_STOP:
                startButton.setEnabled(true);
                stopButton.setEnabled(false);
                testTimesEt.setEnabled(true);
                break;

            default:
                break;
        }
    }

    @Override
    protected void showStartDialog() {
        super.showStartDialog();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == startButton.getId()) {
            Log.d(TAG, "Click Start");
            // The counts are reset before parsing, so even a rejected entry clears the previous
            // totals in memory.
            mTestCount = 0;
            mFailCount = 0;
            mStopped = false;

            // An empty or non-integer field leaves the test unstarted.
            try {
                mTestTimes = Integer.parseInt(testTimesEt.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Invalid test times.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The target is saved before starting, so a relaunch with isTest uses the same round
            // count.
            mEditor.putInt("mTestTimes", mTestTimes);
            mEditor.commit();
            startTest();

        } else if (v.getId() == stopButton.getId()) {
            Log.d(TAG, "Click Stop");
            // Stop is disabled at once. The delayed MSG_TEST_DEAD 2 s later shows the verdict and
            // re-enables Start, after the loops have had time to see mStopped.
            stopButton.setEnabled(false);
            mStopped = true;

            if (testThread.isAlive()) {
                Log.d(TAG, "Interrupt the thread");
                testThread.interrupt();
            }
            if (monitorDeadThread.isAlive()) {
                Log.d(TAG, "Interrupt the thread");
                monitorDeadThread.interrupt();
            }
            uiHandler.sendEmptyMessageDelayed(MSG_TEST_DEAD, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting mStopped lets both loops exit at their next check once the activity is gone.
        mStopped = true;
        if (testThread.isAlive()) {
            Log.d(TAG, "Interrupt the thread");
            testThread.interrupt();
        }
        if (monitorDeadThread.isAlive()) {
            Log.d(TAG, "Interrupt the thread");
            monitorDeadThread.interrupt();
        }
    }

}
