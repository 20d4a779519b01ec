/*
 * Drives a repeated NR 5G link test. Start saves the round count and sends query 3, and a zero
 * reply triggers two band queries. When both have answered and either band set is non-zero, a
 * background thread sends the first ping and a monitor thread starts. Each round then runs on
 * messageHandler as startTest(1), then stopRun(1), then the next round or EVENT_STOP_PING_DONE,
 * with pass and fail counts updated and saved each time. The stopped flag, set by Stop and
 * onDestroy, makes each step drop its reply and end the loop.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.AlertDialog;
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

import app.veldazo.FtmManager;
import util.SystemPropertyUtil;

public class RfToolkitFactoryNr5gQlink extends RfToolkitFactoryBase implements View.OnClickListener {

    /**
     * Static, so it applies to every instance; when false, log writes nothing.
     */
    private static boolean logEnabled = true;

    /**
     * Codes for messageHandler only: the base handler also uses 1000 and 1001, but a message goes
     * only to the Handler that obtained it.
     */
    private static final int EVENT_QLINK_PING_DONE = 1000;
    private static final int EVENT_QLINK_READ_SLAVED_DONE = 1001;
    private static final int EVENT_QLINK_INIT = 1003;
    private static final int EVENT_QUERY_5G_BAND_DONE = 1004;
    private static final int EVENT_QUERY_5G_HIGH_BAND_DONE = 1005;
    private static final int EVENT_UPDATE_PASS_COUNT = 1006;
    private static final int EVENT_UPDATE_FAIL_COUNT = 1007;
    private static final int EVENT_STOP_PING_DONE = 1008;
    private static final int EVENT_TEST_FINISHED = 1009;
    private CheckBox berTestCheckBox;
    /**
     * Overwritten with testCount by monitorThread at the start of each 20-second wait.
     */
    private int lastTestCount;
    private FtmManager rfManager2;
    private CheckBox readSlaveIdCheckBox;
    private Button startButton;
    private Button stopButton;
    private CheckBox pingTestCheckBox;
    private TextView failCountView;
    private TextView testCountView;
    private TextView testResultView;
    private EditText testTimesEdit;
    /**
     * totalTimes is the requested round count; testCount counts rounds sent, and failCount counts
     * rounds whose ping or slave-ID step failed.
     */
    private int totalTimes = 0;
    private int testCount = 0;
    private int failCount = 0;
    /**
     * Verdict of the current round: 0 pass, 2 ping failure, 3 slave-ID read failure. A read
     * failure overwrites a ping failure.
     */
    private int testState = 0;
    /**
     * Band sets read from "keyLong" after setMode 6 and 7. They are not reset on a new Start, so a
     * failed query leaves the earlier value.
     */
    private long nr5gBands = 0;
    private long nr5gHighBands = 0;
    /**
     * Band replies still outstanding. It is set to 2 before both queries, so only the second reply
     * decides whether the test starts.
     */
    private int pendingBandReplies = 0;
    /**
     * Cleared by Start and set by Stop and onDestroy; each loop step checks it and returns early.
     */
    private boolean stopped = false;
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor preferencesEditor = null;

    /**
     * @param text the string be log
     */
    private void log(String text) {
        if (logEnabled) {
            Log.d("RfToolkitFactoryNr5gQlink", text);
        }
    }

    private void initViews() {
        berTestCheckBox = (CheckBox) findViewById(R.id.berTestCb);
        pingTestCheckBox = (CheckBox) findViewById(R.id.pingTestCb);
        readSlaveIdCheckBox = (CheckBox) findViewById(R.id.readSlavedIdCb);
        berTestCheckBox.setVisibility(View.GONE);
        pingTestCheckBox.setVisibility(View.GONE);
        readSlaveIdCheckBox.setVisibility(View.GONE);

        startButton = (Button) findViewById(R.id.startTestBt);
        stopButton = (Button) findViewById(R.id.stopTestBt);
        stopButton.setEnabled(false);

        failCountView = (TextView) findViewById(R.id.failCountTv);
        testCountView = (TextView) findViewById(R.id.testCountTv);
        testResultView = (TextView) findViewById(R.id.testResultTv);
        failCountView.setTextColor(Color.parseColor("#ff0000"));
        testCountView.setTextColor(Color.parseColor("#00ff00"));
        testTimesEdit = (EditText) findViewById(R.id.testTimesEt);
        testTimesEdit.setText("1000");

        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        // Opened once here; onClick and the slave-ID step write through the editor, so initViews
        // must run before them.
        if (preferences == null) {
            preferences = getSharedPreferences("configuration", MODE_PRIVATE);
            preferencesEditor = preferences.edit();
        }

        boolean isTest = getIntent().getBooleanExtra("isTest", false);
        // An isTest launch restores the counts and total and starts at once without a click, so
        // the saved testCount continues instead of being reset.
        if (isTest) {
            try {
                failCount = preferences.getInt("mFailCount", 0);
                testCount = preferences.getInt("mTestCount", 0);
                totalTimes = preferences.getInt("mTestTimes", 1000);
                testTimesEdit.setText(Integer.toString(totalTimes));
                startTest();
            } catch (Exception e) {
                log("Extra fail.");
            }
        }
    }

    private void showCounts(int failCount, int TestCount) {
        failCountView.setText("Fail counts: " + failCount);
        testCountView.setText("Test counts: " + TestCount);
    }

    private void showResult(int failCount, int TestCount) {
        // One failed round anywhere in the run gives FAIL.
        if (failCount > 0) {
            testResultView.setText("FAIL");
            testResultView.setTextColor(Color.parseColor("#ff0000"));
        } else {
            testResultView.setText("PASS");
            testResultView.setTextColor(Color.parseColor("#00ff00"));
        }
    }

    private void startTest() {
        // Buttons enter the running state before the check. When the diag log service is running,
        // only the warning is shown and nothing is sent, so the buttons stay locked until Stop's
        // delayed finish.
        setButtonsEnabled(1);
        showCounts(failCount, testCount);
        testResultView.setText("");
        String s = SystemPropertyUtil.get("init.svc.oplus_diag_mdlog_start", "unknown");
        if ("running".equals(s)) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.title_tips))
                    .setMessage(getResources().getString(R.string.device_log_warning))
                    .setPositiveButton(getResources().getString(R.string.button_ok), null).show();
        } else {
            // The reply goes to EVENT_QLINK_INIT, which begins the band checks.
            rfManager2.sendQuery(3, messageHandler.obtainMessage(EVENT_QLINK_INIT));
        }
    }

    private void setButtonsEnabled(int state) {
        // 1 locks Start and the count field and enables Stop; 2 is the idle state. Any other value
        // changes nothing.
        switch (state) {
            case 1:
                startButton.setEnabled(false);
                stopButton.setEnabled(true);
                testTimesEdit.setEnabled(false);
                break;
            case 2:
                startButton.setEnabled(true);
                stopButton.setEnabled(false);
                testTimesEdit.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * stopped 为true 退出ping 拿slaveID 的测试
     * Ping 的线程
     */
    private Thread pingThread = new Thread() {
        @Override
        public void run() {
            try {
                // This body runs on a fresh Thread that wraps this object, started by a band
                // handler, so it sends the first ping once per Start after a 500 ms pause.
                if (stopped) {
                    return;
                }
                Thread.sleep(500L);
                testState = 0;
                // This first ping does not increment testCount; later rounds are sent and counted
                // in EVENT_QLINK_READ_SLAVED_DONE.
                rfManager2.startTest(1,
                        messageHandler.obtainMessage(EVENT_QLINK_PING_DONE));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * testCount 小于要测试的次数且未停止测试时,
     * monitorThread 记录当前测试次数并每轮等待20秒
     */
    private Thread monitorThread = new Thread() {
        @Override
        public void run() {
            log("Start monitorDeadThread!");
            // Stop is noticed within about a second, while testCount reaching totalTimes is seen
            // only after a full 20-second wait.
            while ((testCount < totalTimes) && (!stopped)) {
                lastTestCount = testCount;
                int deadCount = 20;
                try {
                    while ((!stopped) && (deadCount > 0)) {
                        Thread.sleep(1000L);
                        deadCount--;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            log("Exit monitorDeadThread!");
        }
    };

    /**
     * 处理各测试步骤的结果
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            log("handleMessage:" + msg.what);
            switch (msg.what) {
                case EVENT_QLINK_INIT:
                    Bundle resultBundle = msg.getData();
                    // A reply without data is dropped, and no band query is sent.
                    if (resultBundle == null) {
                        return;
                    }
                    int result = resultBundle.getInt("result");
                    if (result == 0) {
                        // Both band queries go out back to back. Only the later reply starts one
                        // ping thread and monitor thread, when either band set is non-zero.
                        pendingBandReplies = 2;
                        rfManager2.setMode(6,
                                messageHandler.obtainMessage(EVENT_QUERY_5G_BAND_DONE));
                        rfManager2.setMode(7,
                                messageHandler.obtainMessage(EVENT_QUERY_5G_HIGH_BAND_DONE));
                    }
                    return;
                case EVENT_QUERY_5G_BAND_DONE:
                    Bundle queryResponseBundle = msg.getData();
                    // A null bundle returns before the decrement, so the count never reaches 0 and
                    // neither reply starts the threads.
                    if (queryResponseBundle == null) {
                        return;
                    }
                    int responseResult = queryResponseBundle.getInt("result");
                    if (responseResult == 0) {
                        nr5gBands = queryResponseBundle.getLong("keyLong");
                        log("get mNr5gBands band" + nr5gBands);
                    }
                    // Example: the first reply takes the count from 2 to 1 and returns, and the
                    // second takes it to 0 and decides below, whichever band it belongs to.
                    if (--pendingBandReplies > 0) {
                        return;
                    }
                    if (nr5gBands > 0 || nr5gHighBands > 0) {
                        // pingThread is wrapped as the Runnable of a new Thread, so each Start
                        // runs its body on a new thread.
                        new Thread(pingThread).start();
                        Thread monitorCallThread = new Thread(monitorThread);
                        monitorCallThread.start();
                    } else {
                        // Without band support the buttons return to idle, so Start can be pressed
                        // again.
                        setButtonsEnabled(2);
                        Toast.makeText(RfToolkitFactoryNr5gQlink.this,
                                "This device not support nr 5g.", Toast.LENGTH_LONG).show();
                    }
                    return;
                case EVENT_QUERY_5G_HIGH_BAND_DONE:
                    Bundle highQueryResponseBundle = msg.getData();
                    if (highQueryResponseBundle == null) {
                        return;
                    }
                    int highQueryResponseResult = highQueryResponseBundle.getInt("result");
                    if (highQueryResponseResult == 0) {
                        nr5gHighBands = highQueryResponseBundle.getLong("keyLong");
                        log("get mNr5gHighBands high band" + nr5gHighBands);
                    }
                    // Mirrors the low-band case, because either reply may arrive second.
                    if (--pendingBandReplies > 0) {
                        return;
                    }
                    if (nr5gBands > 0 || nr5gHighBands > 0) {
                        new Thread(pingThread).start();
                        Thread highMonitorCallThread = new Thread(monitorThread);
                        highMonitorCallThread.start();
                    } else {
                        setButtonsEnabled(2);
                        Toast.makeText(RfToolkitFactoryNr5gQlink.this,
                                "This device not support nr 5g.", Toast.LENGTH_LONG).show();
                    }
                    return;
                case EVENT_UPDATE_PASS_COUNT:
                case EVENT_UPDATE_FAIL_COUNT:
                    // Both codes only redraw the counters; failCount was raised before the message
                    // was sent.
                    showCounts(failCount, testCount);
                    break;
                case EVENT_STOP_PING_DONE:
                // Reached after totalTimes rounds, or 2 s after Stop as EVENT_TEST_FINISHED. Both
                // paths end idle with a PASS or FAIL verdict.
                case EVENT_TEST_FINISHED:
                    showCounts(failCount, testCount);
                    showResult(failCount, testCount);
                    setButtonsEnabled(2);
                    break;
                case EVENT_QLINK_PING_DONE:
                    // Each round's verdict starts at pass when its ping reply arrives.
                    testState = 0;
                    Bundle pingTestBundle = msg.getData();
                    if (pingTestBundle == null) {
                        return;
                    }
                    int pingTestBundleResult = pingTestBundle.getInt("result");
                    if (pingTestBundleResult != 0) {
                        log("Ping Test Fail");
                        testState = 2;
                    }

                    // Once stopped, the reply is dropped and no further step is sent, which ends
                    // the loop.
                    if (stopped) {
                        return;
                    }

                    try {
                        // Sleeps on the handler's thread, the one that created the activity, which
                        // holds back its other messages for 500 ms.
                        Thread.sleep(500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        log("EVENT_QLINK_PING_DONE Thread.sleep exception!");
                        return;
                    }

                    // The reply goes to EVENT_QLINK_READ_SLAVED_DONE, the second half of the
                    // round.
                    rfManager2.stopRun(1,
                            messageHandler.obtainMessage(EVENT_QLINK_READ_SLAVED_DONE));

                    return;
                case EVENT_QLINK_READ_SLAVED_DONE:
                    Bundle pingStateBundle = msg.getData();
                    if (pingStateBundle == null) {
                        return;
                    }
                    int pingStateBundleResult = pingStateBundle.getInt("result");
                    if (pingStateBundleResult != 0) {
                        log("Read SlaveID Fail");
                        // Replaces a ping failure's 2, so arg1 below carries 3 when both steps
                        // fail.
                        testState = 3;
                    }
                    if (stopped) {
                        return;
                    }
                    log("All test result: " + testState);
                    if (testState != 0) {
                        failCount++;
                        Message message = messageHandler.obtainMessage(RfToolkitFactoryNr5gQlink.EVENT_UPDATE_FAIL_COUNT);
                        // arg1 carries the failure kind, 2 or 3; the count handler does not read
                        // it.
                        message.arg1 = testState;
                        messageHandler.sendMessage(message);
                    } else {
                        messageHandler.sendEmptyMessage(RfToolkitFactoryNr5gQlink.EVENT_UPDATE_PASS_COUNT);
                    }
                    // Saved each round for an isTest launch to resume. testCount is stored before
                    // the increment below.
                    preferencesEditor.putInt("mFailCount", failCount);
                    preferencesEditor.putInt("mTestCount", testCount);
                    preferencesEditor.commit();

                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        log("EVENT_QLINK_READ_SLAVED_DONE Thread.sleep exception!");
                        return;
                    }

                    // Example with totalTimes 3: replies seen at testCount 0, 1 and 2 each send a
                    // ping and raise the count to 3, and the fourth reply stops the run, giving
                    // four pings including pingThread's.
                    if (testCount < totalTimes) {
                        rfManager2.startTest(1,
                                messageHandler.obtainMessage(EVENT_QLINK_PING_DONE));
                        testCount++;
                    } else {
                        // Only a run that reaches totalTimes finishes here; a stopped run is
                        // finished by the delayed EVENT_TEST_FINISHED.
                        if (!stopped) {
                            messageHandler.sendEmptyMessage(EVENT_STOP_PING_DONE);
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == startButton.getId()) {
            log("Click Start");
            // Start always counts from zero, unlike an isTest launch.
            testCount = 0;
            failCount = 0;
            stopped = false;
            // NR Ping
            try {
                totalTimes = Integer.parseInt(testTimesEdit.getText().toString());
            } catch (NumberFormatException e) {
                log("Invalid test times.");
                return;
            }
            // Kept for a later isTest launch.
            preferencesEditor.putInt("mTestTimes", totalTimes);
            preferencesEditor.commit();
            startTest();
        } else {
            if (view.getId() == stopButton.getId()) {
                log("Click Stop");
                stopButton.setEnabled(false);
                // From here every pending reply returns early, so no new step is sent.
                stopped = true;
                if (pingThread.isAlive()) {
                    log("Interrupt the thread");
                    pingThread.interrupt();
                }
                if (monitorThread.isAlive()) {
                    log("Interrupt the thread");
                    monitorThread.interrupt();
                }
                // After 2000 ms this shows the counts and verdict and re-enables Start; replies
                // arriving before then are dropped by the stopped checks.
                messageHandler.sendEmptyMessageDelayed(EVENT_TEST_FINISHED, 2000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rf_toolkit_factory_qlink);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must be set before initViews, whose isTest path calls startTest and so uses rfManager2.
        rfManager2 = FtmManager.getInstance(this);
        initViews();
        // Shown even on an isTest launch; its OK button runs the base startInit through the base
        // handler, separate from this class's startTest.
        showWelcomeDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first, so the base may send query 4 before stopped is set and the
        // threads are interrupted.
        stopped = true;
        if (pingThread.isAlive()) {
            log("Interrupt the thread");
            pingThread.interrupt();
        }
        if (monitorThread.isAlive()) {
            log("Interrupt the thread");
            monitorThread.interrupt();
        }
    }

    @Override
    protected void showWelcomeDialog() {
        super.showWelcomeDialog();
    }

}
