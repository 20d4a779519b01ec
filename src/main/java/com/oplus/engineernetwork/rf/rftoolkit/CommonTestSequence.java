/*
 * Drives an RF test run over standalone channel cases and ENDC combo cases. It uses manager
 * instances obtained through getInstance and a caller-owned Handler whose messages handleMessage
 * interprets. start launches worker threads and a setup chain, 1000 then 1001, 1009, 1002 and
 * 1007, where each stage passes the next message code to a manager and the last hands 1011 on.
 * runNext then tests one case at a time, first requesting a modem reboot when the test mode or RAT
 * changes. Once no case is left, 1005 either retries the non-passing cases or posts 1006, and the
 * terminate methods make runNext return early.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.veldazo.BandCapService;
import app.veldazo.BandFrequencyProvider;
import app.veldazo.ChannelManager;
import app.veldazo.ChannelMeasurement;
import app.veldazo.ComboConfig;
import app.veldazo.ComboPaService;
import app.veldazo.ComboTestCaseManager;
import app.veldazo.LowBatteryHandler;
import app.veldazo.LowBatteryListener;
import app.veldazo.PaInstanceManager;
import app.veldazo.PaResult;
import app.veldazo.PaTestService;
import app.veldazo.ParamManager;
import com.oplus.engineernetwork.rf.rftoolkit.RebootModemService;
import app.veldazo.RfLogger;
import app.veldazo.TestCaseManager;
import app.veldazo.TxAntennaManager;
import app.veldazo.VccAgingExecutor;
import radio.util.NetworkType;
import util.SystemPropertyUtil;

import java.util.ArrayList;

public class CommonTestSequence {
    /**
     * Read once at class load; in rebootIfNeeded it makes every RAT change, and every move from
     * standalone into ENDC, trigger a modem reboot.
     */
    private static final boolean debug = SystemPropertyUtil.isDebugEnabled();
    private static final String LOG_TAG = "CommonTestSeq";
    /**
     * Retry passes made since the last reset; 1005 increments it and isRetryExhausted compares it
     * with maxRetries.
     */
    private int retryCount;
    private int maxRetries;
    private PaTestService channelController;
    private LowBatteryHandler rebootController;
    private ChannelManager socketClient;
    private TxAntennaManager summaryController;
    private TestCaseManager caseController;
    private ComboPaService comboController;
    private VccAgingExecutor sequenceController;
    private ParamManager comboTestController;
    private ComboTestCaseManager endcController;
    private PaInstanceManager messageController;
    /**
     * Low-battery listener handed to start; it is registered with rebootController only by
     * reset(true) and removed again in release.
     */
    private LowBatteryListener pendingChannel;
    private Handler handler;
    private Context context;
    /**
     * Set by the three terminate methods and cleared only by start; while set, runNext logs and
     * returns without testing anything.
     */
    private boolean terminated;
    /**
     * Set when a standalone result (1004) or the first ENDC result (1008) reports status 10;
     * cleared by reset.
     */
    private boolean completed;
    /**
     * Set when the reboot reply (1003) carries false; cleared by reset.
     */
    private boolean aborted;
    /**
     * RAT and mode of the case runNext last chose, which rebootIfNeeded compares against the next
     * case.
     */
    private TestModeState testModeState;
    private com.oplus.engineernetwork.rf.rftoolkit.TestMode testType;

    public TestCaseManager getCaseController() {
        return this.caseController;
    }

    public ComboTestCaseManager getEndcController() {
        return this.endcController;
    }

    public CommonTestSequence(Context context, com.oplus.engineernetwork.rf.rftoolkit.TestMode testType, Handler handler2) {
        this.testType = testType;
        this.handler = handler2;
        this.maxRetries = 0;
        // Retry limits per test type, all other types getting 0. With 2, the first pass plus two
        // retries gives three passes before 1005 goes to the summary.
        if (testType == com.oplus.engineernetwork.rf.rftoolkit.TestMode.CustomService || testType == com.oplus.engineernetwork.rf.rftoolkit.TestMode.Diagnostic) {
            this.maxRetries = 2;
        } else if (testType == com.oplus.engineernetwork.rf.rftoolkit.TestMode.QtTest || testType == com.oplus.engineernetwork.rf.rftoolkit.TestMode.Expert) {
            this.maxRetries = 1;
        } else if (testType == com.oplus.engineernetwork.rf.rftoolkit.TestMode.CLSS) {
            this.maxRetries = 2;
        }
        this.pendingChannel = null;
        this.context = context;
        this.testModeState = new TestModeState();
        this.channelController = PaTestService.getInstance(this.context);
        this.sequenceController = VccAgingExecutor.getInstance(this.context);
        this.caseController = TestCaseManager.getInstance(this.context);
        this.socketClient = ChannelManager.getInstance(this.context);
        this.comboTestController = ParamManager.getInstance(this.context);
        this.rebootController = LowBatteryHandler.getInstance(this.context, this.testType);
        this.messageController = PaInstanceManager.getInstance(this.context);
        this.summaryController = TxAntennaManager.getInstance(this.context);
        this.endcController = ComboTestCaseManager.getInstance(this.context);
        this.comboController = ComboPaService.getInstance(this.context);
    }

    /**
     * Kind of case last run: STANDALONE for a channel case, ENDC for a combo case, UNKNOWN after a
     * reset.
     */
    public static enum TestMode {
        STANDALONE,
        ENDC,
        UNKNOWN
    }

    /**
     * Both fields start as UNKNOWN. UNKNOWN mode makes the next ENDC case reboot, and UNKNOWN RAT
     * does the same for a standalone case when debug is off.
     */
    public class TestModeState {
        public TestMode mode;
        public NetworkType rat;

        public TestModeState() {
            reset();
        }

        public void reset() {
            this.mode = TestMode.UNKNOWN;
            this.rat = NetworkType.UNKNOWN;
        }
    }

    /**
     * Called before each retry pass to reset the non-passing cases in both the standalone and ENDC
     * managers.
     */
    private void stopTests() {
        this.caseController.resetNonPassing();
        this.endcController.resetFailingCases();
    }

    // Decides whether the modem must be rebooted before the next case and records the new test mode.
    private boolean rebootIfNeeded(ChannelMeasurement channel, ComboConfig comboConfig) {
        String str;
        boolean rebootNeeded = false;
        // A standalone case wins when both kinds are pending, matching the order runNext tests
        // them in; with both null the state is left alone and no reboot is asked for.
        if (channel != null) {
            // With debug on, any RAT change reboots, including the first case after a reset when
            // its band type is not UNKNOWN.
            if (this.testModeState.rat != channel.getBandType() && debug) {
                str = LOG_TAG;
                Log.d(str, "The first channel of " + channel.getBand() + " reboot modem ...");
                rebootNeeded = true;
            } else if (this.testModeState.rat != NetworkType.UNKNOWN || debug) {
                rebootNeeded = false;
            } else {
                str = LOG_TAG;
                Log.d(str, "leave unknown RAT, reboot modem ...");
                rebootNeeded = true;
            }
            // The state is updated even when a reboot is requested. After the 1003 reply, runNext
            // meets the same case and the same RAT again, so it tests instead of rebooting a
            // second time.
            this.testModeState.mode = TestMode.STANDALONE;
            this.testModeState.rat = channel.getBandType();
        } else if (comboConfig != null) {
            if (this.testModeState.mode == TestMode.UNKNOWN) {
                str = LOG_TAG;
                Log.d(str, "leave unknown test mode, reboot modem ...");
                rebootNeeded = true;
            } else if (this.testModeState.mode == TestMode.ENDC || !debug) {
                rebootNeeded = false;
            } else {
                str = LOG_TAG;
                Log.d(str, "the first case of ENDC, reboot modem ...");
                rebootNeeded = true;
            }
            this.testModeState.mode = TestMode.ENDC;
        }
        return rebootNeeded;
    }

    /**
     * Sum of non-passing cases in both managers; 1005 stops retrying when this reaches zero.
     */
    private int getFailingCount() {
        return this.caseController.countNonPassing() + this.endcController.countNonPassing();
    }

    /**
     * Stops the three worker threads that start launched, unregisters the low-battery listener if
     * one was given, then disposes the reboot controller.
     */
    public void release() {
        this.channelController.stopThread();
        this.sequenceController.stopThread();
        this.comboController.stopThread();
        if (this.pendingChannel != null) {
            this.rebootController.removeListener(this.pendingChannel);
        }
        this.rebootController.dispose();
    }

    public void pause() {
        this.caseController.logTestCases();
        this.endcController.logCases();
    }

    public int getCaseCount() {
        return this.caseController.getTestCaseCount() + this.endcController.caseCount();
    }

    public int getCaseCountFor(TestResult testResult) {
        return this.caseController.countWithResult(testResult) + this.endcController.countWithResult(testResult);
    }

    /**
     * Returns true when the message was fully handled. It returns false for 1004, 1008, a false
     * 1003 reply and any other code such as 1006 or 1011, so the caller's Handler decides what
     * follows.
     */
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1000:
                RfLogger.logWarning(LOG_TAG, "Channel info is ready.");
                this.comboTestController.enqueueMessage(this.handler.obtainMessage(1001));
                return true;
            case 1001:
                RfLogger.logWarning(LOG_TAG, "Test parameters are ready.");
                this.endcController.enqueueMessage(this.handler.obtainMessage(1009));
                return true;
            case 1002:
                this.messageController.start4(this.handler.obtainMessage(1007), this.testType);
                return true;
            case 1003:
                // Reply to the reboot requested by runNext: true continues with the same case,
                // false marks the run aborted.
                if (!((Boolean) message.obj).booleanValue()) {
                    this.aborted = true;
                    break;
                } else {
                    runNext();
                    return true;
                }
            case 1004:
                // Only status 10 marks the run completed; either way the message is left to the
                // caller.
                if (((PaResult) message.obj).status == 10) {
                    this.completed = true;
                    break;
                }
                break;
            case 1005:
                // Example with maxRetries 1: the first 1005 with failures retries and makes
                // retryCount 1, and the next 1005 goes to the summary even if cases still fail.
                if (getFailingCount() == 0 || isRetryExhausted()) {
                    RfLogger.logWarning(LOG_TAG, "all cases are passing/the last try, go to summary.");
                    this.handler.sendEmptyMessage(1006);
                    return true;
                } else {
                    RfLogger.logWarning(LOG_TAG, "still non-passing cases, reboot and retry(" + this.retryCount + "/" + this.maxRetries + ").");
                    stopTests();
                    this.retryCount++;
                    // Clearing the mode and RAT forces a modem reboot before the first case of the
                    // retry pass.
                    this.testModeState.reset();
                    runNext();
                    return true;
                }
            case 1007:
                this.summaryController.dispatchMessage(this.handler.obtainMessage(1011));
                return true;
            case 1008:
                // For combo results the payload is a list, and only its first PaResult is checked.
                if (((PaResult) ((ArrayList) message.obj).get(0)).status == 10) {
                    this.completed = true;
                    break;
                }
                break;
            case 1009:
                RfLogger.logWarning(LOG_TAG, "Combo test cases are ready.");
                this.caseController.enqueueMessage(this.handler.obtainMessage(1002));
                return true;
            case 1010:
                // Reply from channelController.finalizeTest during terminateWithCallback; its
                // payload is the caller's own message, now handed to the combo side to finalize.
                Message obj = (Message) message.obj;
                Log.d(LOG_TAG, "terminate combo test with user callback = " + obj);
                this.comboController.finalizeTest(obj);
                return true;
        }
        return false;
    }

    public boolean isRetryExhausted() {
        return this.retryCount >= this.maxRetries;
    }

    public boolean isAborted() {
        return this.aborted;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    /**
     * Reports the reboot controller's low-battery state.
     */
    public boolean hasPendingReboot() {
        return this.rebootController.isLowBattery();
    }

    /**
     * A null listener keeps any listener stored by an earlier start.
     */
    public void start(LowBatteryListener lowBatteryListener) {
        this.terminated = false;
        this.channelController.startThread();
        this.sequenceController.startThread();
        this.comboController.startThread();
        this.socketClient.enqueueMessage(this.handler.obtainMessage(1000));
        if (lowBatteryListener != null) {
            this.pendingChannel = lowBatteryListener;
        }
    }

    /**
     * Returns false without touching anything when the channel manager does not match the case.
     * Otherwise it applies ORDINARY parameters, then overrides power, start RB, RB count, duty
     * cycle and bandwidth from the int arguments. A value of -1 keeps the applied setting; power
     * is skipped only for exactly -1, while the others need a value above -1.
     */
    public boolean testCase(ChannelMeasurement testCase, int i, int i2, int i3, int i4, int i5, Message message) {
        if (!this.socketClient.matchAndLog(testCase)) {
            return false;
        }
        this.comboTestController.applyParams(testCase, PriorityLevel.ORDINARY);
        testCase.duration = -1;
        if (i != -1) {
            testCase.setPower(i);
        }
        if (i2 > -1) {
            testCase.startRb = i2;
        }
        if (i3 > -1) {
            testCase.rbNumber = i3;
        }
        if (i4 > -1) {
            // i4 is taken as an ordinal, except that 255, the code of PERCENT_100, maps to
            // PERCENT_100; for example, 3 gives PERCENT_25 and 255 gives PERCENT_100.
            testCase.dutyCycle = i4 != SamplePercent.PERCENT_100.percent ? SamplePercent.values()[i4] : SamplePercent.PERCENT_100;
        }
        if (i5 > -1) {
            testCase.bandwidth = i5;
        }
        // The caller's message goes with the request, so the result is reported to the caller
        // rather than through this class's Handler.
        this.channelController.requireTest(testCase, message);
        return true;
    }

    public void sendMessage(Message message) {
        this.channelController.requireTxMeasure(message);
    }

    /**
     * Builds the ENDC case list from the channel and parameter managers for this test type.
     */
    public void runEndc(int i) {
        this.endcController.buildCases(this.socketClient, this.comboTestController, this.testType, i);
    }

    /**
     * Same as runCaseWithPolicy but through the manager's ordinary case setup, which takes no
     * priority level.
     */
    public void runCase(BandFrequencyProvider bandFrequencyProvider, int i) {
        this.caseController.setTestCasesOrdinary(BandCapService.getInstance(this.context), this.socketClient, this.comboTestController, bandFrequencyProvider, this.testType, i);
    }

    public void runCaseWithPolicy(BandFrequencyProvider bandFrequencyProvider, PriorityLevel priorityLevel, int i) {
        this.caseController.setTestCases(BandCapService.getInstance(this.context), this.socketClient, this.comboTestController, bandFrequencyProvider, this.testType, priorityLevel, i);
    }

    /**
     * Each call starts at most one action: a reboot (reply 1003), one standalone case (1004), one
     * ENDC case (1008), or 1005 when neither kind has a case left.
     */
    public void runNext() {
        if (this.terminated) {
            Log.d(LOG_TAG, "already terminated.");
            return;
        }
        ChannelMeasurement findNextUnselected = this.caseController.findNextUnselected();
        ComboConfig findFreeCase = this.endcController.findFreeCase();
        // The reboot check runs before either case is dispatched, so a case never starts in a
        // different mode or RAT without the reboot first.
        if (rebootIfNeeded(findNextUnselected, findFreeCase)) {
            Message rebootMessage = this.handler.obtainMessage(1003);
            RebootModemService.getInstance(this.context).requestReboot(rebootMessage);
        } else if (findNextUnselected != null) {
            Log.d(LOG_TAG, "will test:" + findNextUnselected);
            findNextUnselected.handleMessage(this.handler.obtainMessage(1004), this.context);
        } else if (findFreeCase != null) {
            Log.d(LOG_TAG, "will test ENDC :" + findFreeCase);
            this.comboController.requireTest(findFreeCase, this.handler.obtainMessage(1008));
        } else {
            this.handler.obtainMessage(1005).sendToTarget();
        }
    }

    /**
     * Always clears the run flags and retry count and resets case selection in both managers
     * before starting the next case. With z true it also logs the cases, re-registers the
     * low-battery listener and clears the mode state, so the first case reboots the modem.
     */
    public void reset(boolean z) {
        if (z) {
            this.caseController.logTestCases();
            if (this.pendingChannel != null) {
                this.rebootController.addListener(this.pendingChannel);
            }
            this.testModeState.reset();
        }
        this.completed = false;
        this.aborted = false;
        this.retryCount = 0;
        this.caseController.resetSelection();
        this.endcController.resetSelection();
        runNext();
    }

    /**
     * Drops pending standalone results and finalize messages, but ENDC results (1008) can still
     * arrive.
     */
    public void terminate() {
        this.handler.removeMessages(1004);
        this.terminated = true;
        this.channelController.removeFinalizeMessages();
    }

    /**
     * The standalone side is finalized first; its 1010 reply then finalizes the combo side with
     * the caller's message.
     */
    public void terminateWithCallback(Message message) {
        this.handler.removeMessages(1004);
        this.handler.removeMessages(1008);
        this.terminated = true;
        Message obtainMessage = this.handler.obtainMessage(1010, message);
        this.channelController.finalizeTest(obtainMessage);
    }

    /**
     * Cancels every pending path without a callback: both result codes, the combo and sequence
     * managers' pending work, and the channel controller's finalize messages.
     */
    public void terminateAll() {
        this.handler.removeMessages(1004);
        this.handler.removeMessages(1008);
        this.terminated = true;
        this.comboController.cancelPending();
        this.channelController.removeFinalizeMessages();
        this.sequenceController.cancelPending();
    }
}
