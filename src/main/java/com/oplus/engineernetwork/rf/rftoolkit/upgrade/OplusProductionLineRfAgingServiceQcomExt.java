/*
 * Runs a production-line RF power-amplifier aging test as a started Android service, driven by
 * commands over a local socket. A START_AGING command posts onto a dedicated handler thread, which
 * initialises the diagnostic helper, reads the supported band masks and builds a list of test
 * items. It then steps through the items one at a time: turn the item's transmitter on, wait, read
 * its tx power, wait, turn it off, then move to the next. After each pass it waits a minute and
 * starts again until the configured number of rounds is done, then checks every item's recorded
 * powers against its target and reports failing bands over the socket. The item list, index, round
 * and testing flag are shared between the socket listener and the handler, and exitTest ends a run
 * by turning off the current transmitter, deinitialising the helper, closing the socket and
 * killing the process.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.Toast;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.rftoolkit.LocalSocketClient;

import app.radio.info.VeldaZoItem;
import util.FeatureFlags;
import util.SystemPropertyUtil;
import rf.aging.RfAgingHelper;

import java.util.ArrayList;
import java.util.List;

public class OplusProductionLineRfAgingServiceQcomExt extends Service {
    private static final String TAG = "OplusProductionLineRfAgingServiceQcomExt";
    /**
     * Read once when the class loads; when true, readTxPower derives the power from the item's
     * target instead of measuring the hardware.
     */
    private static final boolean skipTxTest = FeatureFlags.isTxPowerCheckSkipped();
    /**
     * Overwritten from the "option_pa_per_channel_delay" extra in onStartCommand, default 20.
     */
    private int agingPerTime = 20;
    /**
     * Set from the "option_pa_aging_version" extra; only the value 20 changes behaviour, giving
     * four rounds and 4000 ms delays.
     */
    private int agingVersion = 13;

    /**
     * Number of passes over the item list; it also bounds the slot written in each item's txPowers
     * array, so that array needs at least this many entries.
     */
    private int needTestRound = 2;
    /**
     * Delay between turning an item's tx on (message 102) and reading its power (message 103).
     */
    private long readTxPwrDelay = 8000;
    /**
     * Delay after a power reading before the tx is turned off (message 103 to 104).
     */
    private long waitingItemTestEnd = 8000;
    /**
     * True only after a successful helper init; exitTest turns the current item's tx off only
     * while this holds.
     */
    private boolean jniInit = true;

    private Looper looper;
    /**
     * Set by START_AGING and cleared by exitTest or a failed getBandInfo; it blocks a second start
     * and makes exitTest act once per run.
     */
    private boolean testing = false;
    /**
     * Static and assigned in onCreate; the socket listener and removePendingMessages post to it,
     * so onCreate must have run first.
     */
    private static Handler handler;
    /**
     * Rebuilt on each successful message 100; the list order (GSM, CDMA, WCDMA, LTE, LTE high,
     * then NR5G) is the test order.
     */
    private List<VeldaZoItem> testItems = new ArrayList<VeldaZoItem>();
    private RfAgingHelper rfDiag;

    /**
     * Band masks filled by getBandInfo and passed to the item builders in setTestItems.
     */
    private long gwcBands = 0;
    private long lteBands = 0;
    private long lteHighBands = 0;
    private long tdsBands = 0;
    private long nr5gBands = 0;
    private long nr5gHighBands = 0;

    private int pid = android.os.Process.myPid();
    private LocalSocketClient socket;
    /**
     * -1 means before the first item; getNextItem increments before reading, so its first call
     * yields index 0.
     */
    private int testItemIndex = -1;
    /**
     * Counts completed passes and is the slot readTxPower writes each reading into.
     */
    private int testRound = 0;
    private boolean nr5gEnabled = false;
    /**
     * When set, checkBandResults passes every GSM item whatever was measured.
     */
    private boolean gsmFbrxNotCalibrated = false;

    /**
     * Only the two aging commands act; anything else, including null, is logged and ignored.
     */
    private LocalSocketClient.SocketListener commandListener = new LocalSocketClient.SocketListener() {
        @Override
        public void onCommand(String command) {
            Log.i(TAG, "onCommandReceived command = " + command);
            if (command == null) return;

            if (command.equals("STOP_AGING")) {
                Log.d(TAG, "STOP_AGING:" + testing);
                if (!testing) {
                    return;
                }
                // The stop is posted rather than run here so that exitTest runs on the handler
                // thread, after any step already in progress.
                handler.sendEmptyMessage(105);
            } else if (command.equals("START_AGING")) {
                Log.d(TAG, "START_AGING:" + testing);
                if (testing) {
                    return;
                }
                // Index and round are reset before posting 107, so a fresh run starts at the first
                // item of round 0.
                testing = true;
                testItemIndex = -1;
                testRound = 0;
                handler.sendEmptyMessage(107);
            }
        }

        @Override
        public void onConnected() {
            Log.i(TAG, "onConnected");
        }

        @Override
        public void onDisconnected() {
            Log.i(TAG, "onDisconnected");
        }
    };

    /**
     * An interrupt cuts the sleep short and is only logged.
     */
    private void threadSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.e(TAG, "threadSleep InterruptedException! ");
        }
    }

    /**
     * Returns false without calling the helper while the "init.svc.oplus_diag_mdlog_start"
     * property reads "running". A negative init result also gives false and shows a toast, with -3
     * choosing the offline warning and any other negative value the generic failure text.
     */
    private boolean initFtm() {
        String getState = SystemProperties.get("init.svc.oplus_diag_mdlog_start", "unknown");
        if ("running".equals(getState)) {
            jniInit = false;
            Log.d(TAG, "init.svc.oplus_diag_mdlog_start = running, quit init");
            return jniInit;
        }
        // The mode argument 3 is the same one deinit(3) later releases in exitTest.
        int initRet = rfDiag.init(3, nr5gEnabled /* nr5g support */);
        jniInit = true;
        if (initRet < 0) {
            jniInit = false;
            Toast.makeText(this, initRet == -3 ? R.string.offline_warning : R.string.init_ftm_failure, Toast.LENGTH_LONG).show();
            Log.e(TAG, "VeldaZoDiagDciI Init fail! initRet = " + initRet);
        }
        return jniInit;
    }

    /**
     * Ends the run. It clears queued steps first so no later message can restart the chain. The
     * helper is deinitialised even when init failed, and the process is killed at the end.
     */
    private void exitTest() {
        Log.i(TAG, "exitTest:" + testing + ",mJniInit:" + jniInit);
        removePendingMessages();
        // The testing flag makes exitTest run once. A second call, for example from onDestroy
        // after a normal end, only clears the queue and the aging-running property.
        if (!testing) {
            SystemPropertyUtil.setPaAgingRunning("false");
            return;
        }
        testing = false;
        if (jniInit) {
            VeldaZoItem currentItem = null;
            // After a normal end the index equals the list size and after a power-read abort it is
            // -1, so in both cases no item is picked here and no turn-off is attempted.
            if (testItemIndex >= 0 && testItemIndex < testItems.size()) {
                currentItem = testItems.get(testItemIndex);
                Log.e(TAG, "onDestroy Turn off : " + currentItem.txOn);
            }
            Log.e(TAG, "onDestroy Turn off : ");
            if (currentItem != null) {
                // retry turning the tx off until the call succeeds or the attempts run out
                int mTurnoffFlag = -1;
                // This repeats until the turn-off call returns a non-negative value, for up to 5
                // attempts, blocking the handler thread meanwhile.
                for (int attempt = 0; mTurnoffFlag < 0 && attempt < 5; attempt++) {
                    if (currentItem.type == 2 /* LTE */) {
                        // The LTE turn-off passes the fixed values 2 and 8 where setTxPowerOn
                        // passes the item's bandwidth and rb count.
                        mTurnoffFlag = rfDiag.lteSetTxOn(currentItem.band, 2, currentItem.channel, currentItem.dlChannel,
                                currentItem.power, false, currentItem.antenna, currentItem.rbStart, 8);
                    } else if (currentItem.type == 0 /* WCDMA */) {
                        mTurnoffFlag = rfDiag.wcdmaSetTxOn(currentItem.band, currentItem.channel, currentItem.dlChannel,
                                currentItem.power, false, currentItem.antenna);
                    } else if (currentItem.type == 3 /* GSM */) {
                        mTurnoffFlag = rfDiag.gsmSetTxOn(currentItem.band, currentItem.channel,
                                currentItem.power, false, currentItem.antenna);
                    } else if (currentItem.type == 4 /* CDMA */) {
                        mTurnoffFlag = rfDiag.cdmaSetTxOn(currentItem.band, currentItem.channel,
                                currentItem.power, false, currentItem.antenna);
                    } else if (currentItem.type == 1 /* TDS-CDMA */) {
                        mTurnoffFlag = rfDiag.tdscdmaSetTxOn(currentItem.band, currentItem.channel,
                                currentItem.power, false, currentItem.antenna);
                    } else if (currentItem.type == 6 /* NR5G */) {
                        mTurnoffFlag = rfDiag.nr5gSetTxOn(currentItem.band, currentItem.bandwidth, currentItem.channel, currentItem.dlChannel,
                                currentItem.power, false, currentItem.antenna, currentItem.rbStart);
                    }
                }
            }
        }
        Log.i(TAG, "ODDI_INIT_FTM:");
        rfDiag.deinit(3);
        jniInit = false;

        // The exit notice is sent before the socket is stopped and nulled. On the onDestroy path
        // the socket is already null, so nothing is sent.
        if (socket != null && socket.isConnected()) {
            socket.sendCommand("PA_AGING_EXIT_TEST");
        }
        if (socket != null) {
            socket.stop2();
            socket = null;
        }

        SystemPropertyUtil.setPaAgingRunning("false");
        // Kills this service's own process, which takes the handler thread and all state with it.
        android.os.Process.killProcess(pid);
        Log.i(TAG, "exitTest done");
    }

    /**
     * Tries initFtm up to 10 times with a 5 s sleep after each failure, so it can block the
     * handler thread for about 50 s. On success it reads the masks with type codes 4, 1, 2 and 5,
     * and also 6 and 7 when NR is enabled. On failure it reports PA_AGING_INIT_FAILED and clears
     * testing so a new START_AGING is accepted. exitTest is not called here, so the process stays
     * up.
     */
    private boolean getBandInfo() {
        Log.i(TAG, "getBandInfo");
        boolean result = false;
        int tryCount = 0;
        while (tryCount < 10) {
            result = initFtm();
            Log.d(TAG, "try init initSuccess = " + result);
            if (!result) {
                tryCount++;
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                gwcBands = rfDiag.getSupportBand((short) 4);
                Log.d(TAG, "get GWCBands band " + gwcBands);

                tdsBands = rfDiag.getSupportBand((short) 1);
                Log.d(TAG, "get TdsBands band " + tdsBands);

                lteBands = rfDiag.getSupportBand((short) 2);
                Log.d(TAG, "get mLteBands band " + lteBands);
                lteHighBands = rfDiag.getSupportBand((short) 5);
                Log.d(TAG, "get mLteBands high band" + lteHighBands);
                if (nr5gEnabled) {
                    nr5gBands = rfDiag.getSupportBand((short) 6);
                    Log.d(TAG, "get mNr5gBands band" + nr5gBands);
                    nr5gHighBands = rfDiag.getSupportBand((short) 7);
                    Log.d(TAG, "get mNr5gHighBands high band" + nr5gHighBands);
                }
                break;
            }
        }
        if (!result) {
            if (socket != null && socket.isConnected()) {
                socket.sendCommand("PA_AGING_INIT_FAILED");
            }
            testing = false;
        }
        return result;
    }

    private boolean isCurrentIndexValid() {
        return testItemIndex >= 0 && testItemIndex < testItems.size();
    }

    /**
     * Removes every message code the handler uses, so no delayed step fires after a stop or exit.
     */
    private void removePendingMessages() {
        handler.removeMessages(107);
        handler.removeMessages(100);
        handler.removeMessages(102);
        handler.removeMessages(103);
        handler.removeMessages(105);
        handler.removeMessages(104);
        handler.removeMessages(106);
    }

    /**
     * Appends to testItems, so the caller must clear the list first; message 100 does so.
     */
    private void setTestItems() {
        List<VeldaZoItem> gsmL = rfDiag.setGsmItem(gwcBands, TAG, 0, 0, 0);
        List<VeldaZoItem> cdmaL = rfDiag.setCdmaItem(gwcBands, TAG, 0, 0);
        List<VeldaZoItem> wcdmaL = rfDiag.setWcdmaItem(gwcBands, TAG, 0, 0);
        List<VeldaZoItem> lteL = rfDiag.setLteItem(lteBands, TAG, 0, 0, 0, false, 0, 0);
        List<VeldaZoItem> lteHighL = rfDiag.setLteHighItem(lteHighBands, TAG, 0, 0);
        testItems.addAll(gsmL);
        testItems.addAll(cdmaL);
        testItems.addAll(wcdmaL);
        testItems.addAll(lteL);
        testItems.addAll(lteHighL);
        if (nr5gEnabled) {
            Log.d(TAG, "Set nr5g test item band " + nr5gBands);
            List<VeldaZoItem> nr5gL = rfDiag.setNr5gItem(nr5gBands, TAG, 0, false, false);
            List<VeldaZoItem> nr5gHighL = rfDiag.setNr5gHighItem(nr5gHighBands, TAG, 1);
            testItems.addAll(nr5gL);
            testItems.addAll(nr5gHighL);
        }
        Log.d(TAG, "Test item number is: " + testItems.size());

        for (VeldaZoItem item : testItems) {
            Log.i(TAG, "Test item : " + item.toString());
        }
    }

    /**
     * The service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate0...");
        super.onCreate();

        rfDiag = RfAgingHelper.getInstance(this);
        nr5gEnabled = FeatureFlags.isNrSupported();
        gsmFbrxNotCalibrated = FeatureFlags.isGsmFbrxNotCalibrated();
        Log.d(TAG, "GSM FBRX is not calibrated = " + gsmFbrxNotCalibrated);

        // Every step, including the blocking sleeps and retries, runs on this thread and not on
        // the main thread.
        HandlerThread handlerThread = new HandlerThread("ProductionLineRfAgingServiceQcomExt");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = looper == null ? null : new AgingHandler(looper);

        // Connects at creation, so commands can arrive before onStartCommand has applied its
        // extras.
        if (socket == null) {
            socket = new LocalSocketClient("PA_AGING_SOCKET");
            socket.setListener(commandListener);
            socket.connect2();
        }

        // Marked true here and reset to "false" by exitTest.
        SystemPropertyUtil.setPaAgingRunning("true");
    }

    /**
     * The socket is stopped before exitTest, so a run ended through onDestroy sends no
     * PA_AGING_EXIT_TEST.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        if (socket != null) {
            socket.stop2();
            socket = null;
        }
        exitTest();
    }

    /**
     * Extras replace the fields only when present; with version 20 the rounds become 4 and both
     * delays 4000 ms. Those values are not restored by a later intent with another version.
     * START_NOT_STICKY means the system does not restart the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (null != intent) {
                agingPerTime = intent.getIntExtra("option_pa_per_channel_delay", 20);
                Log.i(TAG, "mPaBandAgingPerTime set to " + agingPerTime);

                agingVersion = intent.getIntExtra("option_pa_aging_version", 13);
                Log.i(TAG, "mAgingVer :" + agingVersion);
                if (agingVersion == 20) {
                    needTestRound = 4;
                    Log.i(TAG, "mNeedTestRound set to " + needTestRound);
                    readTxPwrDelay = 4000;
                    Log.i(TAG, "mReadTxPwrDelay set to " + readTxPwrDelay);
                    waitingItemTestEnd = 4000;
                    Log.i(TAG, "mWaitingItemTestEnd set to " + waitingItemTestEnd);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Extra fail.");
        }
        return START_NOT_STICKY;
    }

    /**
     * Increments even past the end; once the index reaches the list size it returns null, and the
     * index stays there until resetRound sets it back to -1.
     */
    public VeldaZoItem getNextItem() {
        testItemIndex++;
        Log.d(TAG, "getNextItem mTestItemIndex:" + testItemIndex);
        VeldaZoItem item = null;
        if (testItemIndex >= 0 && testItemIndex < testItems.size()) {
            item = testItems.get(testItemIndex);
        }
        return item;
    }

    public VeldaZoItem getCurrentItem() {
        VeldaZoItem item = null;
        if (testItemIndex >= 0 && testItemIndex < testItems.size()) {
            item = testItems.get(testItemIndex);
        }
        return item;
    }

    /**
     * Measures the current item's tx power and stores it in txPowers[testRound]. For each network
     * type it makes up to 3 attempts and accepts the first reading above 15. Otherwise it turns
     * the tx off, switches the helper to mode 5 and then to mode 3, turns the tx back on and tries
     * again. If all attempts stay at or below 15, the last reading is kept. A negative result from
     * entering mode 3 returns Integer.MIN_VALUE, which makes the handler abort the whole run.
     */
    public int readTxPower(VeldaZoItem item) {
        int mPwr = 0;
        int bandnumb = item.band;
        int bw = item.bandwidth;
        int ch = item.channel;
        int dl = item.dlChannel;
        int pwr = item.power;
        int position = 0;
        int rb = item.rbStart;
        int rbNum = item.rbCount;

        Log.d(TAG, "readTxPower mBandnumb:" + bandnumb + ";bw:" + bw + ";ch:" + ch + ";dl:" + dl  + ";mTxPwr:" + pwr + "pos:" + position +  "rb:" + rb  + "rbNum:" + rbNum + ", skipTxTest:" + skipTxTest);
        if (skipTxTest) {
            // The target is in tenths and the reading in hundredths, so a power of 230 becomes
            // 23.0 and then 2300, which always lands inside the pass window of checkBandResults.
            mPwr = (int) Math.round((((double) item.power / 10) * 100));
        } else {
            for (int i = 0; i < 3; i++) {
                if (item.type == 2 /* LTE */) {
                    mPwr = rfDiag.lteGetTxAdc(item.band, item.bandwidth, item.channel, item.dlChannel, item.power, item.antenna);
                    if (mPwr > 15) {
                        break;
                    }
                    rfDiag.lteSetTxOn(item.band, item.bandwidth, item.channel, item.dlChannel, item.power, false, item.antenna, item.rbStart,item.rbCount);
                    // Each step of the recovery sequence is followed by a 500 ms pause before the
                    // next call.
                    threadSleep(500);
                    rfDiag.mobileEnterMode(5);
                    threadSleep(500);
                    if (rfDiag.mobileEnterMode(3) < 0) {
                        return Integer.MIN_VALUE;
                    }
                    threadSleep(500);
                    rfDiag.lteSetTxOn(item.band, item.bandwidth, item.channel, item.dlChannel, item.power, true, item.antenna, item.rbStart,item.rbCount);
                } else if (item.type == 0 /* WCDMA */) {
                    mPwr = rfDiag.wcdmaGetTxAdc(item.band, item.channel, item.dlChannel, item.power, item.antenna);
                    if (mPwr > 15) {
                        break;
                    }
                    rfDiag.wcdmaSetTxOn(item.band, item.channel, item.dlChannel, item.power, false, item.antenna);
                    threadSleep(500);
                    rfDiag.mobileEnterMode(5);
                    threadSleep(500);
                    if (rfDiag.mobileEnterMode(3) < 0) {
                        return Integer.MIN_VALUE;
                    }
                    threadSleep(500);
                    rfDiag.wcdmaSetTxOn(item.band, item.channel, item.dlChannel, item.power, true, item.antenna);
                } else if (item.type == 3 /* GSM */) {
                    mPwr = rfDiag.gsmGetTxAdc(item.band, item.channel, item.power, item.antenna);
                    if (mPwr > 15) {
                        break;
                    }
                    rfDiag.gsmSetTxOn(item.band, item.channel, item.power, false, item.antenna);
                    threadSleep(500);
                    rfDiag.mobileEnterMode(5);
                    threadSleep(500);
                    if (rfDiag.mobileEnterMode(3) < 0) {
                        return Integer.MIN_VALUE;
                    }
                    threadSleep(500);
                    rfDiag.gsmSetTxOn(item.band, item.channel, item.power, true, item.antenna);
                } else if (item.type == 4 /* CDMA */) {
                    mPwr = rfDiag.cdmaGetTxAdc(item.band, item.channel, item.power, item.antenna);
                    if (mPwr > 15) {
                        break;
                    }
                    rfDiag.cdmaSetTxOn(item.band, item.channel, item.power, false, item.antenna);
                    threadSleep(500);
                    rfDiag.mobileEnterMode(5);
                    threadSleep(500);
                    if (rfDiag.mobileEnterMode(3) < 0) {
                        return Integer.MIN_VALUE;
                    }
                    threadSleep(500);
                    rfDiag.cdmaSetTxOn(item.band, item.channel, item.power, true, item.antenna);
                } else if (item.type == 1 /* TDS-CDMA */) {
                    mPwr = rfDiag.tdscdmaGetTxAdc(item.band, item.channel, item.power, item.antenna);
                    if (mPwr > 15) {
                        break;
                    }
                    rfDiag.tdscdmaSetTxOn(item.band, item.channel, item.power, false, item.antenna);
                    threadSleep(500);
                    rfDiag.mobileEnterMode(5);
                    threadSleep(500);
                    if (rfDiag.mobileEnterMode(3) < 0) {
                        return Integer.MIN_VALUE;
                    }
                    threadSleep(500);
                    rfDiag.tdscdmaSetTxOn(item.band, item.channel, item.power, true, item.antenna);
                } else if (item.type == 6 /* NR5G */) {
                    mPwr = rfDiag.nr5gGetTxAdc(item.band, item.bandwidth, item.channel, item.dlChannel,
                            item.power, item.antenna);
                    if (mPwr > 15) {
                        break;
                    }
                    rfDiag.nr5gSetTxOn(item.band, item.bandwidth, item.channel, item.dlChannel, item.power, false, item.antenna, item.rbStart);
                    threadSleep(500);
                    rfDiag.mobileEnterMode(5);
                    threadSleep(500);
                    if (rfDiag.mobileEnterMode(3) < 0) {
                        return Integer.MIN_VALUE;
                    }
                    threadSleep(500);
                    rfDiag.nr5gSetTxOn(item.band, item.bandwidth, item.channel, item.dlChannel, item.power, true, item.antenna, item.rbStart);
                } else {
                    // An unknown type stops the attempts with the reading still 0, and that 0 is
                    // stored.
                    Log.d(TAG, "Nwtyper erro");
                    break;
                }
                // A 1 s pause lets the re-enabled transmitter settle before the next read.
                threadSleep(1000);
            }
        }

        Log.d(TAG, "readTxPower1:" + mPwr);

        // Guards the array write; a reading taken outside the configured rounds is returned but
        // not stored.
        if (testRound >= 0 && testRound < needTestRound) {
            Log.d(TAG, "mTestRound:" + testRound + ",txpwr:" + mPwr);
            item.txPowers[testRound] = mPwr;
        }
        return mPwr;
    }

    /**
     * Runs once after the last round and sends one PA_AGING_BAND_ message per failing item, with
     * the item's name appended. Passing items send nothing.
     */
    public void checkBandResults() {
        for (int i = 0; i < testItems.size(); i++) {
            VeldaZoItem item = testItems.get(i);

            // a band passes as soon as one round measured a power within +/-7 dB of the target
            boolean result = false;
            for (int round = 0; round < needTestRound; round++) {
                // GSM FBRX is not calibrated: report PASS even if no power was measured
                if (gsmFbrxNotCalibrated && item.type == 3 /* GSM */) {
                    Log.d(TAG, "GSM FBRX is not calibration, report PASS even no power measured");
                    result = true;
                    break;
                }
                // Bounds in hundredths: for a power of 230 the window is (23 - 7) * 100 = 1600 to
                // (23 + 7) * 100 = 3000 inclusive, so a stored reading of 2300 passes and 0 fails.
                if (item.txPowers[round] >= (((double) item.power / 10 - 7) * 100)
                        && item.txPowers[round] <= ((((double) item.power / 10) + 7) * 100)) {
                    result = true;
                    break;
                }
            }
            if (!result) {
                if (socket != null && socket.isConnected()) {
                    socket.sendCommand("PA_AGING_BAND_" + item.name);
                }
            }
        }
    }

    /**
     * Clearing txOn is needed because setTxPowerOn skips an item whose flag already matches the
     * request. Stored txPowers are kept across rounds.
     */
    public void resetRound() {
        if (testItems != null && testItems.size() > 0) {
            for (int i = 0; i < testItems.size(); i++) {
                testItems.get(i).txOn = false;
            }
        }

        testItemIndex = -1;
    }

    /**
     * Does nothing when the index is out of range or the item is already in the requested state.
     * Each network type retries up to 5 times but only while the call returns exactly -1, unlike
     * exitTest, which retries on any negative value.
     */
    public void setTxPowerOn(boolean on) {
        if (!isCurrentIndexValid()) {
            return;
        }
        VeldaZoItem item = testItems.get(testItemIndex);
        if (item.txOn == on) return;

        int bandTur = -1;
        Log.d(TAG, "setTxPoweron mBandnumb:" + item.band + ";bw:" + item.bandwidth + ";ch:" + item.channel + ";dl:" + item.dlChannel + ";mTxPwr:" + item.power + "rb:" + item.rbStart + "rbNum:" + item.rbCount);
        if (item.type == 2 /* LTE */) {
            for (int i = 0; i < 5; i++) {
                bandTur = rfDiag.lteSetTxOn(item.band, item.bandwidth, item.channel, item.dlChannel, item.power, on, item.antenna, item.rbStart, item.rbCount);
                if (bandTur != -1) {
                    break;
                }
            }
            if (bandTur == -1) {
                Log.d(TAG, "Set LTE Tx Power on Fails!");
            }
        } else if (item.type == 0 /* WCDMA */) {
            for (int i = 0; i < 5; i++) {
                bandTur = rfDiag.wcdmaSetTxOn(item.band, item.channel, item.dlChannel, item.power, on, item.antenna);
                if (bandTur != -1) {
                    break;
                }
            }
            if (bandTur == -1) {
                Log.d(TAG, "Set WCDMA Tx Power on Fails!");
            }

        } else if (item.type == 3 /* GSM */) {
            for (int i = 0; i < 5; i++) {
                bandTur = rfDiag.gsmSetTxOn(item.band, item.channel, item.power, on, item.antenna);
                if (bandTur != -1) {
                    break;
                }
            }
            if (bandTur == -1) {
                Log.d(TAG, "Set GSM Tx Power on Fails!");
            }

        } else if (item.type == 4 /* CDMA */) {
            for (int i = 0; i < 5; i++) {
                bandTur = rfDiag.cdmaSetTxOn(item.band, item.channel, item.power, on, item.antenna);
                if (bandTur != -1) {
                    break;
                }
            }
            if (bandTur == -1) {
                Log.d(TAG, "Set CDMA Tx Power on Fails!");
            }

        } else if (item.type == 1 /* TDS-CDMA */) {
            for (int i = 0; i < 5; i++) {
                bandTur = rfDiag.tdscdmaSetTxOn(item.band, item.channel, item.power, on, item.antenna);
                if (bandTur != -1) {
                    break;
                }
            }
            if (bandTur == -1) {
                Log.d(TAG, "Set TDS-CDMA Tx Power on Fails!");
            }

        } else if (item.type == 6 /* NR5G */) {
            for (int i = 0; i < 5; i++) {
                bandTur = rfDiag.nr5gSetTxOn(item.band, item.bandwidth, item.channel, item.dlChannel, item.power, on, item.antenna, item.rbStart);
                if (bandTur != -1) {
                    break;
                }
            }
            if (bandTur == -1) {
                Log.d(TAG, "Set NR5G Tx Power on Fails!");
            }
        } else {
            Log.d(TAG, "the error NW type! ");
        }

        // The flag is updated even when every retry failed, so a later call with the same state is
        // skipped.
        item.txOn = on;
        Log.d(TAG, "Case under test:" + item.name + ";testing:" + item.txOn + ",on:" + on);
    }

    /**
     * A message-driven state machine: 107 leads to 100, then 102 (tx on), 103 (read), 104 (tx off)
     * and back to 102. At the end of the list it sends 106 after a minute for another round, or
     * checks the results and exits. 105 exits at once.
     */
    private class AgingHandler extends Handler {
        public AgingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage:" + msg.what);
            VeldaZoItem willTest;
            switch (msg.what) {
                case 107: // start aging
                    handler.sendEmptyMessage(100);
                    break;
                case 100: // init the hardware and build the test items
                    // Drops any duplicate init request already queued.
                    handler.removeMessages(100);
                    boolean getDate = getBandInfo();
                    if (getDate) {
                        testItems.clear();
                        setTestItems();
                    } else {
                        // On init failure the chain stops here; getBandInfo has already cleared
                        // testing.
                        break;
                    }
                    Log.d(TAG, "EVT_NEXT_TEST_CASE000...");
                    handler.sendEmptyMessage(102);
                    break;
                case 103: // read the tx power of the current item
                    VeldaZoItem currentItem = getCurrentItem();
                    int txPower = -1;
                    if (null != currentItem) {
                        txPower = readTxPower(currentItem);
                        // A reading of Integer.MIN_VALUE reports "PA_AGING_BAND_X B255" and
                        // aborts. The index is set to -1 first, so exitTest does not try to turn
                        // off an item's tx.
                        if (txPower != Integer.MIN_VALUE) {
                            handler.sendEmptyMessageDelayed(104, waitingItemTestEnd);
                        } else {
                            if (socket != null && socket.isConnected()) {
                                Log.d(TAG, "PA_AGING_BAND_X...");
                                socket.sendCommand("PA_AGING_BAND_X B255");
                            }

                            testItemIndex = -1;
                            exitTest();
                            break;
                        }
                    } else {
                        // Even with no current item the chain keeps moving, so the run cannot
                        // stall here.
                        handler.sendEmptyMessageDelayed(104, waitingItemTestEnd);
                    }
                    break;
                case 104: // turn the tx off
                    // The tx must be off before 102 moves the index, because setTxPowerOn always
                    // acts on the current index.
                    setTxPowerOn(false);
                    Log.d(TAG, "EVT_NEXT_TEST_CASE111...");
                    handler.sendEmptyMessage(102);
                    break;
                case 102: // turn the tx of the next item on
                    willTest = getNextItem();
                    Log.d(TAG, "willTest:" + willTest);
                    if (willTest != null) {
                        setTxPowerOn(true);
                        handler.sendEmptyMessageDelayed(103, readTxPwrDelay);
                    } else {
                        // Reached when getNextItem returns null, meaning one full pass is done.
                        testRound += 1;
                        Log.d(TAG, "mTestRound:" + testRound);
                        if (testRound < needTestRound) {
                            // A 60 s pause separates rounds.
                            handler.sendEmptyMessageDelayed(106, 60 * 1000);
                        } else {
                            checkBandResults();
                            exitTest();
                        }
                    }
                    break;
                case 106: // next round
                    Log.d(TAG, "EVT_NEXT_ROUND...");
                    resetRound();
                    // The next round restarts at index 0, since resetRound set the index back to
                    // -1.
                    Message msgs = handler.obtainMessage(102);
                    handler.sendMessage(msgs);
                    break;
                case 105: // exit aging
                    exitTest();
                    break;
                default:
                    break;
            }
        }
    }
}
