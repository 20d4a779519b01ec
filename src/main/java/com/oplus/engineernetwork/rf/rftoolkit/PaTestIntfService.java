/*
 * Runs a bound Android service that lets a client drive PA transmit tests over a binder interface,
 * with a four-state machine gating every call. Binder methods run on the caller's thread, check
 * the state, then either answer directly or post a message to a private HandlerThread and block in
 * Sync.sendAndWait until MessageHandler hands a result to Sync.notifyResult. Setup runs restart
 * query, operation-mode reply, aging, toolkit start and the init-done message; teardown runs
 * toolkit terminate, query 4 and the offline-mode reply, returning to START. After synchronous
 * setup an NptWatchdog task holds a MSG_TIME_OUT message, and each TESTING-to-TESTING transition
 * calls its feed method; when that message arrives the handler starts the same teardown.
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
import android.os.RemoteException;
import android.util.Log;

import app.veldazo.BandCapService;
import app.veldazo.BandKey;
import app.veldazo.ChannelCase;
import app.veldazo.ChannelManager;
import app.veldazo.ChannelMeasurement;
import app.veldazo.FtmManager;
import app.veldazo.NptWatchdog;
import app.veldazo.PaInstanceManager;
import app.veldazo.PaResult;
import app.veldazo.RfBand;
import app.veldazo.RfToolkitUtils;
import app.veldazo.TxAntennaManager;

import radio.util.NetworkType;

import sync.Sync;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PaTestIntfService extends Service {
    private final static String TAG = "PaTestIntfService";

    /**
     * Codes the handler switches on; 1004 and 1011 are handled here but not sent by any code in
     * this class.
     */
    private static final int MSG_ETS_RESTART = 1;
    private static final int MSG_OPERATION_MODE_RSP = 2;
    private static final int MSG_START_RSP = 4;
    private static final int MSG_FTM_SET_OPERATION_MODE = 5;
    private static final int MSG_SET_RF_TX_EXT2 = 6;
    private static final int MSG_SYNC_MODE_DONE = 7;
    private static final int MSG_SET_OFFLINE_MODE = 8;
    private static final int MSG_GET_STATUS = 9;
    private static final int MSG_GET_STATUS_ASYNC = 10;
    private static final int MSG_RF_PATH_RSP = 11;
    private static final int MSG_ETS_RESTART_SYNC = 12;
    private static final int MSG_TIME_OUT = 13;
    private static final int MSG_SYNC_ON_OFF_RSP = 14;
    private static final int MSG_IDETECTOR_MEASURE_NOTIFY = 1004;
    private static final int MSG_SYNC_INIT_DONE = 1011;

    /**
     * Client callback for the current register or unregister request; notifyCallback clears it
     * after its single reply.
     */
    private PATestCallback callback;
    private FtmManager util;
    private BandCapService rfManager;
    private ChannelManager paManager;
    private CommonTestSequence rfToolkit;
    private HandlerThread handlerThread;
    private Handler handler;
    private ExecutorService executor;
    /**
     * Future of the watchdog task on the single-thread executor, or null when none is submitted;
     * submitTask cancels the old one before storing a new one.
     */
    private Future<?> pendingTask;
    private NptWatchdog taskRunner;
    private StateMachine stateMachine;

    // binder api interfaces
    private final PATestService.PATestServiceStub binder = new PATestService.PATestServiceStub() {
        @Override
        public void registerCallback(PATestCallback cb) throws RemoteException {
            Log.d(TAG, "init");
            if (cb == null) {
                return;
            }

            stateMachine.init(cb);
        }

        @Override
        public void unregisterCallback(PATestCallback cb) throws RemoteException {
            Log.d(TAG, "deinit");
            if (cb == null) {
                return;
            }

            stateMachine.deinit(cb);
        }

        @Override
        public boolean isReady() {
            Log.d(TAG, "initSync");

            // When called from START this blocks until setup succeeds or fails; otherwise it only
            // reports whether the service is already TESTING.
            boolean ret = stateMachine.initSync();
            return ret;
        }

        @Override
        public int[] getValues(int tech) {
            NetworkType networkType = NetworkType.fromCode(tech);
            Log.d(TAG, "getBand, tech=" + networkType);
            List<RfBand> bands;
            int[] ids;

            // Succeeds only when the state allows a step to TESTING; a refused step leaves the
            // state unchanged and the caller gets an empty array.
            if (stateMachine.transferState(TestState.TESTING)) {
                bands = rfManager.getBandChannels(networkType,
                        rfManager.getBandFrequency(networkType));
                // LTE and SUB6 also pull in the bands of their high-frequency counterparts, so one
                // tech code covers both lists.
                if (networkType == NetworkType.LTE) {
                    bands.addAll(rfManager.getBandChannels(NetworkType.LTE_High,
                            rfManager.getBandFrequency(NetworkType.LTE_High)));
                } else if (networkType == NetworkType.SUB6) {
                    bands.addAll(rfManager.getBandChannels(NetworkType.NR5G_High,
                            rfManager.getBandFrequency(NetworkType.NR5G_High)));
                }
                // Keeps only bands that ChannelManager accepts for a MID-level probe measurement;
                // the Iterator's remove is used because removing from the list inside a for-each
                // loop would throw ConcurrentModificationException.
                Iterator<RfBand> it = bands.iterator();
                ChannelMeasurement channel;
                RfBand band;
                while (it.hasNext()) {
                    band = it.next();
                    channel = new ChannelMeasurement(band, Level.MID, 0);
                    if (!paManager.matchAndLog(channel)) {
                        it.remove();
                    }
                }

                ids = new int[bands.size()];
                int idx = 0;
                for (RfBand b : bands) {
                    ids[idx] = b.getNumber();
                    idx++;
                }
            } else {
                Log.e(TAG, "un-init!");
                ids = new int[0];
            }

            return ids;
        }

        @Override
        public int[] getResults(int tech, int band) {
            Log.d(TAG, "getAntenna, tech=" + tech + ", band=" + band);
            Iterator<ChannelMeasurement> measurements;
            RfBand rfBand;
            // One antenna set per case of the requested band, one for each matching case and its
            // subband, intersected below.
            List<HashSet<Integer>> ants = new ArrayList<>();
            HashSet<Integer> allAnts = new HashSet<>();
            int[] ids;

            if (stateMachine.transferState(TestState.TESTING)) {
                rfBand = new RfBand(NetworkType.fromCode(tech), band);
                measurements = rfToolkit.getCaseController().iterator();
                BandKey key;
                while (measurements.hasNext()) {
                    ChannelMeasurement mea = measurements.next();
                    if (mea.getBand().equals(rfBand)) {
                        key = new BandKey(rfBand, mea.subband);
                        HashSet<Integer> BandAntSet = new HashSet<Integer>(TxAntennaManager.getInstance(PaTestIntfService.this).getTxAntennas(key));
                        Log.d(TAG, "ants for " + key + " -> " + BandAntSet);
                        ants.add(BandAntSet);
                    }
                }

                // The result holds only antennas usable in every matching case: sets {0,1,2} and
                // {1,2} give {1,2}. allAnts aliases the first set, which is a fresh HashSet copy,
                // so retainAll changes no manager data. No matching case leaves allAnts empty and
                // yields an empty array.
                if (ants.size() > 0) {
                    allAnts = ants.get(0);
                    for (int i = 1; i < ants.size(); i++) {
                        allAnts.retainAll(ants.get(i));
                    }
                }

                // Order follows HashSet iteration, so callers cannot rely on it.
                ids = new int[allAnts.size()];
                int idx = 0;
                if (allAnts.size() > 0) {
                    for (Integer v : allAnts) {
                        ids[idx] = v;
                        idx++;
                    }
                }
            } else {
                Log.e(TAG, "un-init!");
                ids = new int[0];
            }

            return ids;
        }

        @Override
        public int[] getStatus() {
            // Slot 0 is status and slot 1 power; when the state check fails the result is {-1, 0}.
            int[] ret = new int[2];
            if (stateMachine.transferState(TestState.TESTING)) {

                Bundle bundle = new Bundle();
                // Blocks until MessageHandler relays the toolkit's MSG_GET_STATUS_ASYNC reply as a
                // PaResult built from its arg1 and arg2.
                PaResult result = (PaResult) Sync.sendAndWait(handler, MSG_GET_STATUS, bundle);

                ret[0] = result.status;
                ret[1] = result.power;
            } else {
                Log.e(TAG, "un-init!");
                ret[0] = -1;
            }
            Log.d(TAG, "txMeasure: ret=" + ret[0] + ", power=" + ret[1]);
            return ret;
        }


        @Override
        public boolean configure(int tech, int band, int ant, int chan, int power, boolean onOff) {
            // Same as runBypass with the resource-block, duty-cycle and bandwidth values all set
            // to -1.
            return runBypass(tech, band, ant, chan, power, -1, -1, -1, -1, onOff);
        }

        @Override
        public boolean runHdet(int tech, int band, int ant, int chan, boolean onOff) {
            // Same as runBypass with power also -1, so only tech, band, antenna, level code and
            // on/off are given.
            return runBypass(tech, band, ant, chan, -1, -1, -1, -1, -1, onOff);
        }

        @Override
        public boolean runBypass(int tech, int band, int ant, int chan, int power, int startRB,
                                 int numRB, int dutyCycle, int bandWidth, boolean onOff) {
            Log.d(TAG, "setRfTxExt2, tech=" + tech + ", band=" + band + ", ant=" + ant + ", channel=" + chan + ", power=" + power +
                    ", startRB=" + startRB + ", numRB=" + numRB + ", dutyCycle=" + dutyCycle + ", bandWidth=" + bandWidth + ", onOff=" + onOff);

            if (stateMachine.transferState(TestState.TESTING)) {

                NetworkType techType = NetworkType.fromCode(tech);
                // Every argument travels in the bundle because the handler thread rebuilds the
                // measurement from it through Sync.getBundle.
                Bundle bundle = new Bundle();
                bundle.putInt("tech", tech);
                bundle.putInt("band", band);
                bundle.putInt("ant", ant);
                bundle.putInt("chan", chan);
                bundle.putBoolean("onOff", onOff);
                bundle.putInt("power", power);
                bundle.putInt("startRB", startRB);
                bundle.putInt("numRB", numRB);
                bundle.putInt("dutyCycle", dutyCycle);
                bundle.putInt("bandWidth", bandWidth);
                RfBand rfBand = new RfBand(techType, band);
                // chan is read as a Level code, not a channel number; it picks which NPT case
                // supplies the subband.
                Level level = Level.fromCode(chan);

                // Subband of the first NPT case of this band whose channel type equals the level;
                // stays 0 when none matches.
                int subBand = 0;
                List<ChannelCase> allCases = rfToolkit.getCaseController().getChannelCases(TestMode.NPT, rfBand);
                for (ChannelCase c : allCases) {
                    if (c.getChType() == level) {
                        subBand = c.getSubBand();
                        break;
                    }
                }
                bundle.putInt("subband", subBand);
                // the PA index is looked up with subband 0
                int paIdx = TxAntennaManager.getInstance(PaTestIntfService.this).findTxAntenna(new BandKey(rfBand, 0), ant);
                // An antenna the manager cannot map to a PA index fails the call without posting
                // anything to the handler.
                if (paIdx < 0) {
                    return false;
                }
                bundle.putInt("paIdx", paIdx);

                // Blocks until the handler reports: false at once if testCase refuses, true at
                // once for a switch-off, otherwise whether the toolkit's result had status 0,
                // about 500 ms after that result arrives.
                return (Boolean) Sync.sendAndWait(handler, MSG_SET_RF_TX_EXT2, bundle);
            } else {
                Log.e(TAG, "un-init!");
            }

            return false;
        }
    };

    class MessageHandler extends Handler {
        /**
         * Token of the sync request waiting for a result; each new request stores its own token
         * here.
         */
        Object pendingRequest;

        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Delivers obj to the waiting requester and clears the token, so a later result with no
         * request behind it is dropped.
         */
        private void notifyRequester(Object obj) {
            if (pendingRequest != null) {
                Log.d(TAG, "notify sync request " + pendingRequest + ", stat=" + obj);
                Sync.notifyResult(pendingRequest, obj);
                pendingRequest = null;
            }
        }


        @Override
        public void handleMessage(Message msg) {
            int temp;
            Log.d(TAG, "handleMessage msg:" + msg.what);
            // The toolkit sees each message first and consumes those it handles; only the rest
            // reach the switch.
            if (rfToolkit.handleMessage(msg)) {
                return;
            }
            Bundle bundle;
            switch (msg.what) {
                // Reply to the restart query: result 0 moves on to startAging, whose reply is
                // MSG_OPERATION_MODE_RSP; anything else, or no bundle, ends setup as failed.
                case MSG_FTM_SET_OPERATION_MODE:
                    bundle = msg.getData();
                    if (bundle != null && bundle.getInt("result") == 0) {
                        util.startAging(obtainMessage(MSG_OPERATION_MODE_RSP));
                    } else {
                        Log.d(TAG, "setOperationMode error!");
                        // Assigned directly because transferState allows no PREPARING-to-START
                        // step; returning to START lets init be tried again.
                        stateMachine.st = TestState.START;
                        notifyCallback(false);
                        notifyRequester(false);
                    }
                    break;

                // Last step of teardown: the query result goes to the callback, and
                // transferState(START) succeeds only from RELEASING.
                case MSG_SET_OFFLINE_MODE:
                    bundle = msg.getData();
                    if (bundle != null && bundle.getInt("result") == 0) {
                        notifyCallback(true);
                    } else {
                        Log.d(TAG, "setOperationMode online error!");
                        notifyCallback(false);
                    }

                    stateMachine.transferState(TestState.START);
                    break;

                // Both init paths share this step; only the sync path carries a request token in
                // obj.
                case MSG_ETS_RESTART:
                case MSG_ETS_RESTART_SYNC:
                    if (msg.obj != null) {
                        pendingRequest = msg.obj;
                    }
                    util.sendQuery(RfToolkitUtils.getHdetFlags(PaTestIntfService.this), obtainMessage(MSG_FTM_SET_OPERATION_MODE));

                    break;

                case MSG_SET_RF_TX_EXT2:
                    if (msg.obj != null) {
                        pendingRequest = msg.obj;
                        NetworkType tech = NetworkType.fromCode(Sync.getBundle(pendingRequest).getInt("tech"));
                        int rf = Sync.getBundle(pendingRequest).getInt("band");
                        int ant = Sync.getBundle(pendingRequest).getInt("ant");
                        Level chan = Level.fromCode(Sync.getBundle(pendingRequest).getInt("chan"));
                        boolean onOff = Sync.getBundle(pendingRequest).getBoolean("onOff");
                        int power = Sync.getBundle(pendingRequest).getInt("power");
                        int startRB = Sync.getBundle(pendingRequest).getInt("startRB");
                        int numRB = Sync.getBundle(pendingRequest).getInt("numRB");
                        int dutyCycle = Sync.getBundle(pendingRequest).getInt("dutyCycle");
                        int bandWidth = Sync.getBundle(pendingRequest).getInt("bandWidth");
                        int subband = Sync.getBundle(pendingRequest).getInt("subband");

                        // Rebuilt from the bundle runBypass filled; paIdx was looked up with
                        // subband 0 while the measurement carries the case subband.
                        ChannelMeasurement data = new ChannelMeasurement(new RfBand(tech, rf), chan, ant, subband);
                        data.paIndex = Sync.getBundle(pendingRequest).getInt("paIdx");

                        // Switching on waits for MSG_RF_PATH_RSP unless testCase refuses at once;
                        // switching off terminates the toolkit and reports success without
                        // waiting.
                        if (onOff) {
                            if (!rfToolkit.testCase(data, power, startRB, numRB,
                                    dutyCycle, bandWidth, obtainMessage(MSG_RF_PATH_RSP))) {
                                notifyRequester(false);
                            }
                        } else {
                            rfToolkit.terminate();
                            notifyRequester(true);
                        }
                    }
                    break;

                case MSG_SYNC_MODE_DONE:
                    // Sent after the toolkit has terminated; the reply arrives as
                    // MSG_SET_OFFLINE_MODE.
                    util.sendQuery(4, obtainMessage(MSG_SET_OFFLINE_MODE));
                    break;

                case MSG_OPERATION_MODE_RSP:
                    bundle = msg.getData();
                    // The result is only logged; setup continues whatever its value.
                    temp = bundle.getInt("result");
                    Log.d(TAG, "handleMessage set rf path result:" + temp);
                    Message tempMsg = obtainMessage(MSG_START_RSP);
                    rfManager.dispatchMessage(tempMsg);
                    break;

                case MSG_START_RSP:
                    rfToolkit.start(null);
                    break;

                case MSG_GET_STATUS:
                    // Stores the token and asks the toolkit for status; the answer returns as
                    // MSG_GET_STATUS_ASYNC with status in arg1 and power in arg2.
                    if (msg.obj != null) {
                        pendingRequest = msg.obj;
                        rfToolkit.sendMessage(obtainMessage(MSG_GET_STATUS_ASYNC));
                    }
                    break;

                case MSG_GET_STATUS_ASYNC:
                    notifyRequester(new PaResult(msg.arg1, msg.arg2));
                    break;

                case MSG_IDETECTOR_MEASURE_NOTIFY:
                    Log.d(TAG, "get test result=" + (PaResult) msg.obj);
                    break;

                case MSG_RF_PATH_RSP:
                    PaResult result = (PaResult) msg.obj;
                    Log.d(TAG, "get set tx on result=" + result);

                    if (result != null) {
                        boolean ret;
                        // Status 0 maps to true and any other status to false; the answer reaches
                        // the requester through MSG_SYNC_ON_OFF_RSP 500 ms later.
                        if (result.status == 0) {
                            ret = true;
                        } else {
                            ret = false;
                        }
                        sendMessageDelayed(obtainMessage(MSG_SYNC_ON_OFF_RSP, ret), 500);
                    }
                    break;

                case MSG_TIME_OUT:
                    // Teardown starts only when the state is TESTING; in any other state the
                    // watchdog task is just cancelled.
                    if (stateMachine.transferState(TestState.RELEASING)) {
                        rfToolkit.terminateWithCallback(obtainMessage(MSG_SYNC_MODE_DONE));
                    }

                    cancelTask();
                    break;

                // End of setup: enters TESTING and answers both the stored callback and any sync
                // requester.
                case MSG_SYNC_INIT_DONE:
                    Log.d(TAG, "ready for test now!");
                    stateMachine.transferState(TestState.TESTING);

                    notifyCallback(true);
                    notifyRequester(true);
                    break;

                case MSG_SYNC_ON_OFF_RSP:
                    Boolean obj = (Boolean) msg.obj;
                    if (obj != null) {
                        notifyRequester(obj);
                    }
                    break;

                default:
                    Log.d(TAG, "handleMessage invalid what event!");
            }
        }
    }

    /**
     * Session state shared by binder threads and the handler thread; allowed steps are START to
     * PREPARING, PREPARING to TESTING, TESTING to RELEASING, RELEASING to START, plus TESTING to
     * itself.
     */
    class StateMachine {
        private TestState st = TestState.START;

        public StateMachine() {
        }

        /**
         * Only a call from START begins setup and keeps cb for the later reply; otherwise cb is
         * answered at once, true only if already TESTING.
         */
        public void init(PATestCallback cb) throws RemoteException {
            if (transferState(TestState.PREPARING)) {
                callback = cb;
                handler.obtainMessage(MSG_ETS_RESTART).sendToTarget();
            } else {
                if (st == TestState.TESTING) {
                    Log.d(TAG, "Already in initialied!");
                    cb.onCallback(true);
                } else {
                    Log.d(TAG, "init unsuccessfully, st = " + st);
                    cb.onCallback(false);
                }
            }
        }

        public boolean initSync() {
            boolean ret;
            if (transferState(TestState.PREPARING)) {
                ret = handleInitSync();

                return ret;
            } else {
                // A repeat call feeds the watchdog whatever the current state.
                taskRunner.feed();

                if (st == TestState.TESTING) {
                    Log.d(TAG, "Already in initialied!");
                    ret = true;
                } else {
                    Log.d(TAG, "init unsuccessfully, st = " + st);
                    ret = false;
                }
            }

            return ret;
        }

        /**
         * Only a successful synchronous setup submits the watchdog; the callback-based init path
         * does not submit it.
         */
        private boolean handleInitSync() {
            Bundle bundle = new Bundle();
            boolean ret = (Boolean) Sync.sendAndWait(handler, MSG_ETS_RESTART_SYNC, bundle);
            if (ret) {
                submitTask(handler.obtainMessage(MSG_TIME_OUT));
            }

            return ret;
        }

        /**
         * Only TESTING can start teardown; a call at START counts as success, and PREPARING or
         * RELEASING fails at once.
         */
        public void deinit(PATestCallback cb) throws RemoteException {
            if (transferState(TestState.RELEASING)) {
                callback = cb;
                rfToolkit.terminateWithCallback(handler.obtainMessage(MSG_SYNC_MODE_DONE));
            } else {
                boolean ret;
                if (st == TestState.START) {
                    Log.d(TAG, "Already in un-initialied!");
                    ret = true;
                } else {
                    Log.d(TAG, "deinit unsuccessfully, st = " + st);
                    ret = false;
                }

                cb.onCallback(ret);
            }
        }

        /**
         * Returns whether the step to to is allowed and performs it if so; a refused step leaves
         * st unchanged. From START, transferState(TESTING) returns false, which is how binder
         * methods detect that setup has not run.
         */
        boolean transferState(TestState to) {
            TestState from = st;
            boolean ret = true;

            switch (st) {
                case START:
                    if (to == TestState.PREPARING) {
                        st = to;
                    } else {
                        ret = false;
                    }
                    break;

                case PREPARING:
                    if (to == TestState.TESTING) {
                        st = to;
                    } else {
                        ret = false;
                    }
                    break;

                case TESTING:
                    if (to == TestState.TESTING || to == TestState.RELEASING) {
                        if (to == TestState.TESTING) {
                            taskRunner.feed();
                        }
                        st = to;
                    } else {
                        ret = false;
                    }
                    break;

                case RELEASING:
                    if (to == TestState.START) {
                        st = to;
                    } else {
                        ret = false;
                    }
                    break;

                default:
                    ret = false;
                    break;
            }

            Log.d(TAG, "transfer state from " + from + " to " + to + ", ret = " + ret);
            return ret;
        }
    }

    public enum TestState {
        START,
        PREPARING,
        TESTING,
        RELEASING
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        // The handler must exist before CommonTestSequence, which is given this handler.
        handlerThread = new HandlerThread("PATestIntf-thread");
        handlerThread.start();
        handler = new MessageHandler(handlerThread.getLooper());
        callback = null;
        util = FtmManager.getInstance(this);
        rfManager = BandCapService.getInstance(this);
        PaInstanceManager.getInstance(this);
        rfToolkit = new CommonTestSequence(this, TestMode.NPT, handler);

        taskRunner = new NptWatchdog();
        // Single thread, so watchdog tasks run one at a time.
        executor = Executors.newSingleThreadExecutor();
        pendingTask = null;
        stateMachine = new StateMachine();
        paManager = ChannelManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The toolkit is released before the looper stops; quitSafely lets messages already due be
        // handled first.
        rfToolkit.release();
        handlerThread.quitSafely();
        cancelTask();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        return START_NOT_STICKY;
    }

    private void cancelTask() {
        if (pendingTask != null) {
            // cancel(true) interrupts the watchdog thread if the task is running.
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    private void notifyCallback(boolean ret) {
        // Reads the field once so the check and the call use the same callback; the callback gets
        // one reply and is then cleared.
        PATestCallback cb = callback;
        if (cb != null) {
            try {
                cb.onCallback(ret);
            } catch (RemoteException e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
            callback = null;
        }
    }

    private void submitTask(Message msg) {
        // Replaces any earlier watchdog task with a new submission that holds msg as its timeout
        // message.
        cancelTask();
        taskRunner.setTimeoutMessage(msg);
        pendingTask = executor.submit(taskRunner);
    }
}
