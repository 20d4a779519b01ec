/*
 * Runs a PA aging test as a started background service, driven by START_AGING and STOP_AGING
 * commands read from a local socket. Socket commands, precondition results and low-battery events
 * post numbered messages to one HandlerThread, and the running flag and loop counter change there
 * and in the socket listener. A start posts 2002, which posts 2009 via the TestCaseManager to
 * begin a precondition check. A passing check triggers modem aging (2000), then 2001, then the
 * sequence start. Each 1006 closes a loop until totalLoops is reached, then failed bands are
 * reported and recovery starts, and a quitting recovery result posts 2007 to exit.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.engineernetwork.R;

import app.veldazo.BandCapService;
import app.veldazo.ChannelMeasurement;
import app.veldazo.ConditionDetails;
import app.veldazo.FtmManager;
import app.veldazo.LowBatteryListener;
import app.veldazo.PaResult;
import app.veldazo.PreConditionChecker;
import app.veldazo.ResultCallback;
import app.veldazo.TestCaseManager;

import util.SystemPropertyUtil;

import java.util.Iterator;

public class TestService extends Service implements ResultCallback, LowBatteryListener {
    /**
     * Captured once at class load; exitTest uses it to kill this service's own process.
     */
    private static final int pid = android.os.Process.myPid(); // this process id
    /**
     * Counts finished loops; it is reset on start and on 2009, and set to totalLoops on fatal
     * errors so the next 1006 ends the whole test.
     */
    private int currentLoop = 0;
    private int totalLoops = 2;
    private long txDelay = 8000;
    /**
     * Multiplied by 1000 before use as a handler delay, so it is read as seconds: a value of 8
     * waits 8000 ms between cases.
     */
    private long pauseMs = 8000;
    /**
     * Set true when the precondition check passes and false on exit; in this class it is only
     * logged.
     */
    private boolean jniInit = true;
    /**
     * Guards the socket commands: START_AGING is ignored while true and STOP_AGING while false.
     */
    private boolean running = false;
    private Looper looper;
    private Handler handler;
    private CommonTestSequence agingController;
    private FtmManager modemController;
    private TestCaseManager deviceInfo;
    private BandCapService tester;
    private PreConditionChecker cellTester;

    private LocalSocketClient socket;
    private LocalSocketClient.SocketListener socketListener = new LocalSocketClient.SocketListener() {
        @Override
        public void onCommand(String command) {
            Log.d("TestService", "onCommandReceived command = " + command);
            if (command == null) {
                return;
            }
            switch (command){
                case "START_AGING":
                    Log.d("TestService", "onCommandReceived START_AGING:" + running);
                    if (running) {
                        return;
                    }
                    running = true;
                    currentLoop = 0;
                    // 2002 is the first step of the start chain, which ends in a precondition
                    // check (2009).
                    handler.sendEmptyMessage(2002);
                    break;
                case "STOP_AGING":
                    Log.d("TestService", "onCommandReceived STOP_AGING:" + running);
                    if (!running) {
                        return;
                    }
                    // 2006 ends the sequence with 2008 as its callback, so a stop leads into
                    // recovery rather than straight to exit.
                    handler.sendEmptyMessage(2006);
                    break;
            }
        }

        @Override
        public void onConnected() {
            Log.d("TestService", "onConnected");
        }

        @Override
        public void onDisconnected() {
            Log.d("TestService", "onDisconnected");
        }
    };

    private void exitTest() {
        Log.d("TestService", "exitTest:" + running + ",mJniInit:" + jniInit);
        // Pending messages are cleared first so no queued step runs while the service is being
        // torn down.
        removeMessages();
        if (!running)
            return;
        running = false;
        jniInit = false;
        String message = null;
        // A pending reboot, completed or aborted sequence is reported to the peer as an init
        // failure; any other state as a plain exit.
        if (agingController.hasPendingReboot() || agingController.isCompleted() || agingController.isAborted()) {
            message = "PA_AGING_INIT_FAILED";
        } else {
            message = "PA_AGING_EXIT_TEST";
        }
        sendSocketMessage(message);
        agingController.release();
        cellTester.stopThread();
        if (socket != null) {
            socket.stop2();
            socket = null;
        }
        SystemPropertyUtil.setRfToolkitRunning("false");
        // Ends the whole process, so exitTest is the final step of a run.
        android.os.Process.killProcess(pid);
        Log.d("TestService", "exitTest done");
    }

    private void handleError(PaResult error) {
        // Hands the error to the case controller, which picks the next case to run.
        agingController.getCaseController().selectNext(error);
    }

    private void removeMessages() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    private void sendSocketMessage(String message) {
        // When no connected socket exists the message is dropped and only an error is logged.
        if (socket != null && socket.isConnected()) {
            socket.sendCommand(message);
        } else {
            Log.e("TestService", "no local socket for sending message.");
        }
    }

    private void setAgingEnabled(boolean start) {
        // Only a true start runs a case, passing txDelay narrowed to int; both paths then reset
        // the sequence with the flag (2005 passes false between loops, 1011 passes true).
        if (start) {
            agingController.runCase(tester, (int)txDelay);
        }
        agingController.reset(start);
    }

    @Override
    public void onResult(ConditionDetails details) {
        // Moves the check result onto the handler thread as 2003, so it is processed in order with
        // the other steps.
        handler.obtainMessage(2003, details).sendToTarget();
    }

    @Override
    public void onLowBattery() {
        Log.e("TestService", "stop test because of low battery.");
        // Follows the same path as STOP_AGING: terminate, then 2008 starts recovery.
        agingController.terminateWithCallback(handler.obtainMessage(2008));
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is refused; the service is only started and controlled through the socket.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("TestService", "onCreate");
        super.onCreate();
        
        deviceInfo = TestCaseManager.getInstance(this);
        modemController = FtmManager.getInstance(this);
        cellTester = PreConditionChecker.getInstance(this);
        // The checker thread is started before this service registers as its listener.
        cellTester.startThread();
        cellTester.setListener(this);
        SystemPropertyUtil.setRfToolkitRunning("true");

        tester = BandCapService.getInstance(this);
        HandlerThread thread = new HandlerThread("TestService");
        thread.start();
        looper = thread.getLooper();
        handler = (looper != null) ? new ServiceHandler(looper) : null;
        // The sequence gets the same handler, so the messages it posts come back through
        // ServiceHandler.
        agingController = new CommonTestSequence(this, TestMode.Factory, handler);
        // Connecting here lets commands arrive as soon as the service exists.
        if (socket == null) {
            socket = new LocalSocketClient("PA_AGING_SOCKET");
            socket.setListener(socketListener);
            socket.connect2();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("TestService", "onDestroy");
        super.onDestroy();
        if (socket != null) {
            socket.stop2();
            socket = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                // Absent extras default to 4; if reading throws, the fields assigned before the
                // failure keep their new values and the rest keep their old ones.
                totalLoops = intent.getIntExtra("option_pa_aging_loops", 4);
                txDelay = intent.getLongExtra("option_pa_aging_duration", 4);
                pauseMs = intent.getLongExtra("option_pa_aging_pause", 4);
                Log.d("TestService", "onStartCommand needRound:" + totalLoops
                        + ",getTxDelay:" + txDelay + ",waitingItemTestEnd:" + pauseMs);
            } catch (Exception e) {
                Log.d("TestService", "onStartCommand Exception:" + e.toString());
            }
        }
        // The system will not recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("TestService", "handleMessage:" + msg.what);
            // The sequence sees every message first; only codes it does not claim reach this
            // switch.
            if (agingController.handleMessage(msg)) {
                return;
            }
            switch(msg.what) {
                case 2002:
                    deviceInfo.enqueueMessage(obtainMessage(2009));
                    break;
                case 2004:
                    agingController.runNext();
                    break;
                case 1004:
                    PaResult result = (PaResult)msg.obj;
                    handleError(result);
                    // Status 10 is treated as fatal: currentLoop is forced to totalLoops so the
                    // posted 1006 ends the test; any other status waits pauseMs seconds before the
                    // next case (2004).
                    if (result.status != 10) {
                        sendMessageDelayed(obtainMessage(2004), pauseMs * 1000);
                    } else {
                        Log.d("TestService", "unrecoverable error and quit test.");
                        currentLoop = totalLoops;
                        sendEmptyMessage(1006);
                    }
                    break;
                case 2003: // precondition check result
                    ConditionDetails detail = (msg.obj == null) ? null : (ConditionDetails)msg.obj;
                    Log.d("TestService", "condition check detail = " + detail);
                    // Action 0 is the initial check: a quitting PASS starts modem aging and a FAIL
                    // reports init failure and clears running; for any other action a quitting
                    // result exits via 2007.
                    if (detail.action == 0) {
                        if (detail.quit && detail.status == TestState.PASS) {
                            jniInit = true;
                            modemController.startAging(handler.obtainMessage(2000));
                        } else if (detail.status == TestState.FAIL) {
                            Log.e("TestService", "precondition check fail!");
                            sendSocketMessage("PA_AGING_INIT_FAILED");
                            running = false;
                        }
                    } else if (detail.quit) {
                        sendEmptyMessage(2007);
                    }
                    break;
                case 1003: // modem status
                    // A false modem status ends the test the same way as a fatal case error.
                    if (!((boolean)msg.obj)) {
                        Log.e("TestService",  "err " + getString(R.string.label_wizarUI_cond_modemstatus));
                        currentLoop = totalLoops;
                        handler.obtainMessage(1006).sendToTarget();
                    }
                    break;
                case 2000: // rf path set
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        Log.d("TestService", "handleMessage set rf path result: " + bundle.getInt("result"));
                    }
                    Message message = obtainMessage(2001);
                    // The 2001 message, targeted at this handler, is handed to the band tester;
                    // case 2001 then starts the sequence with this service as callback.
                    tester.dispatchMessage(message);
                    break;
                case 2001:
                    agingController.start(TestService.this);
                    break;
                case 2009:
                    // The loop counter restarts before each precondition check so a new run counts
                    // from zero.
                    currentLoop = 0;
                    cellTester.initTargets(TestMode.Factory);
                    cellTester.startCheck();
                    break;
                case 2006:
                    agingController.terminateWithCallback(handler.obtainMessage(2008));
                    break;
                case 2008:
                    // Recovery is started on the checker; its result returns through onResult as
                    // 2003 with a non-zero action.
                    cellTester.startRecovery();
                    break;
                case 1006: // one loop finished
                    // With totalLoops 2, the first 1006 gives 1, which is less than 2, so 2005
                    // resets for another loop; the second gives 2, so results are reported and
                    // recovery begins.
                    currentLoop++;
                    if (currentLoop < totalLoops) {
                        sendEmptyMessage(2005);
                        break;
                    }
                    Log.d("TestService", "The whole test ends ....");
                    reportResults();
                    cellTester.startRecovery();
                    break;
                case 2005:
                    setAgingEnabled(false);
                    break;
                case 1011:
                    setAgingEnabled(true);
                    break;
                case 2007:
                    exitTest();
                    break;
                default:
                    Log.d("TestService", "handleMessage invalid what event!");
                    break;
            }
        }
    }

    // Reports each band whose results are all FAIL.
    public void reportResults() {
        // Walks every measurement held by the case controller, logging each and its results.
        Iterator<ChannelMeasurement> iterator = agingController.getCaseController().iterator();
        while (iterator.hasNext()) {
            ChannelMeasurement measurement = iterator.next();
            Log.d("TestService", measurement.toString());
            // Starts true, so a band with zero results is also reported as all failed.
            boolean allFailed = true;
            for (int i = 0; i < measurement.getResultCount(); i++) {
                Log.d("TestService", "Result[" + i + "]" + measurement.getResult(i).toString());
                // The scan stops at the first result that is not FAIL, which clears the band.
                if (measurement.getResult(i) != TestResult.FAIL) {
                    allFailed = false;
                    break;
                }
            }
            if (allFailed) {
                // The band number is appended to the message, one socket message per failed band.
                sendSocketMessage("PA_AGING_BAND_" + measurement.getBand());
            }
        }
    }
}
