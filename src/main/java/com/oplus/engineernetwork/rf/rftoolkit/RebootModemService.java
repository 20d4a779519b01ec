/*
 * Runs modem reboots and test-mode switches as an asynchronous state machine on its own handler
 * thread. Callers call start(), then a request method with a reply Message, and every queued reply
 * gets the running action's Boolean result in obj. Reboot actions send a read request, then wait
 * for the radio by polling status every 3 s or, with broadcast listening enabled, by radio power
 * broadcasts plus one delayed status check. Test-mode steps then set an operation mode per slot
 * and may power down SIM cards, one call at a time, each reply starting the next.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.veldazo.FtmManager;
import app.veldazo.StsTimeoutHandler;
import app.veldazo.RfToolkitUtils;
import app.engineer.telephony.EngineerStsManager;
import util.SystemPropertyUtil;

import java.util.ArrayList;

/* Utility to enter test mode */
public class RebootModemService {
    private static final String LOG_TAG = "RebootModemService";

    /**
     * A missing slot extra reads as -1, and a missing state reads as RADIO_POWER_UNAVAILABLE,
     * which SlotState treats as not ready.
     */
    private static final String ACTION_RADIO_POWER_STATE =
            "org.codeaurora.intent.action.RADIO_POWER_STATE";
    private static final String EXTRA_SLOT_INDEX = "android.telephony.extra.SLOT_INDEX";
    private static final String EXTRA_RADIO_POWER_STATE = "state";
    /**
     * Only RADIO_POWER_ON marks a slot ready.
     */
    private static final int RADIO_POWER_OFF = 0;
    private static final int RADIO_POWER_ON = 1;
    private static final int RADIO_POWER_UNAVAILABLE = 2;

    /**
     * Read once at class load. When true, no receiver is registered and readiness comes only from
     * status polling; the slot 1 operation-mode entry and the SIM power list are also built only
     * then.
     */
    private static final boolean broadcastListenDisabled =
                                    SystemPropertyUtil.isBroadcastListenDisabled();
    // supplied context
    private Context context;

    // cache and messages
    private static RebootModemService instance = null;
    /**
     * Guards pendingMessages and the completion in notifyPending, which caller threads and the
     * handler thread both touch.
     */
    private final Object lock = new Object();
    /**
     * Set from the start of an action until notifyPending. While it is set, new start messages
     * only log.
     */
    private boolean inReboot;
    /**
     * Counts status polls after an unaccepted reply and is capped at 40.
     */
    private int retryCount;

    // modem slot and sts manager
    private int modemCount;
    private ArrayList<SlotState> slotStates;
    /**
     * Every queued reply is answered with the same result, then the list is emptied.
     */
    private ArrayList<Message> pendingMessages;
    private ArrayList<EngineerStsManager> modemManagers;

    /**
     * Forwards each broadcast to the handler thread, so slot states are only read and changed
     * there.
     */
    private final BroadcastReceiver radioPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (ACTION_RADIO_POWER_STATE.equals(intent.getAction())) {
                int slot = intent.getIntExtra(EXTRA_SLOT_INDEX, -1);
                int radioState = intent.getIntExtra(EXTRA_RADIO_POWER_STATE,
                        RADIO_POWER_UNAVAILABLE);
                Log.i(LOG_TAG, "slot[" + slot + "] radio =" + radioState);
                handler.obtainMessage(MsgFromOrigin.MSG_MODEM_STATE_CHANGE, slot, radioState)
                        .sendToTarget();
            }
        }
    };

    /**
     * REBOOTONLY and REBOOTTEST restart the modem first. Only REBOOTTEST can also power down SIM
     * cards.
     */
    public enum RebootAction {
        REBOOTONLY,
        REBOOTTEST,
        ENTERTESTMODE,
        QUITTESTMODE;
    }

    // real handler
    private HandlerThread handlerThread = null;
    private Handler handler;

    /**
     * These codes share one switch with MsgToOrigin, so every value must stay distinct.
     */
    private static class MsgFromOrigin {
        private static final int MSG_START_ACTION = 0x01;
        private static final int ACTION_STS_RESP = 0x02;
        private static final int ACTION_STATUS = 0x03;
        private static final int ACTION_STATUS_RESP = 0x04;
        private static final int MSG_MODEM_STATE_CHANGE = 0x05;

        private static final int ACTION_ENTER_TEST_MODE = 0x07;
        private static final int ACTION_SET_OP_MODE = 0x08;
        private static final int ACTION_SET_SIM_PWR = 0x09;
    }

    private static class MsgToOrigin {
        private static final int MSG_DELAYED_SENSE = 0x06;
    }

    /**
     * Radio power state of one slot, as reported by broadcast.
     */
    class SlotState {
        /**
         * Stays -1 until the first accepted broadcast for this slot.
         */
        int modemState;
        boolean ready;

        public SlotState() {
            modemState = -1; // init state
            ready = false; // broadcast not received now
        }

        /**
         * Repeats and values other than the three power constants change nothing. For example, -1
         * then RADIO_POWER_ON sets ready, and a later RADIO_POWER_OFF clears it.
         */
        public void updateState(int state) {
            if (modemState != state) {
                Log.i(LOG_TAG, "transfer: old state = " + modemState
                        + ", new state = " + state + ", ready = " + ready);
                if ((state == RADIO_POWER_OFF)
                        || (state == RADIO_POWER_UNAVAILABLE)) {
                    modemState = state;
                    ready = false;
                } else if (state == RADIO_POWER_ON) {
                    modemState = state;
                    ready = true;
                }
            }
        }
    }

    /**
     * Operation mode to set on one slot.
     */
    class OperationMode {
        int slot;
        int mode;

        public OperationMode(int slot, int mode) {
            this.slot = slot;
            this.mode = mode;
        }

        @Override
        public String toString() {
            // For slot 0 and mode 5 this yields "{ slot: 0, mode: 5}".
            String strBuild = "{ ";
            strBuild += ("slot: " + slot);
            strBuild += (", mode: " + mode);
            strBuild += "}";
            return strBuild;
        }
    }

    /**
     * Blocks the handler thread; an interrupt ends the wait early and is only printed.
     */
    private void sleepMs(int how) {
        try {
            Thread.sleep(how);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed registration is only logged, leaving the 20 s delayed status check as the fallback.
     */
    private void registerRadioReceiver() {
        Log.d(LOG_TAG, "start listen ...");
        try {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_RADIO_POWER_STATE);
            context.registerReceiver(radioPowerReceiver, intentFilter);
        } catch (Exception e) {
            Log.e(LOG_TAG, "reg error:" + e);
        }
    }

    private void unregisterRadioReceiver() {
        Log.d(LOG_TAG, "stop listen ...");
        try {
            context.unregisterReceiver(radioPowerReceiver);
        } catch (Exception e) {
            Log.e(LOG_TAG, "unreg error:" + e);
        }
    }

    /**
     * The first caller's context is kept; contexts passed by later callers are ignored.
     */
    public static RebootModemService getInstance(Context context) {
        if (instance == null) {
            instance = new RebootModemService(context);
        }
        return instance;
    }

    /**
     * Creates one SlotState and one manager per active modem, both indexed by slot.
     */
    private RebootModemService(Context ctx) {
        this.context = ctx;
        FtmManager.getInstance(context); // init ftm service

        pendingMessages = new ArrayList<>();
        slotStates = new ArrayList<>();
        modemManagers = new ArrayList<>();

        modemCount = ((TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE)).getActiveModemCount();
        for (int i = 0; i < modemCount; ++i) {
            slotStates.add(new SlotState());
            modemManagers.add(EngineerStsManager.getInstanceBySlotId(context, i));
        }
    }

    /**
     * Returns null for a negative or out-of-range slot, which callers turn into a result-2 reply.
     */
    private EngineerStsManager findModemManager(int slot) {
        EngineerStsManager stsManager = null;
        if (slot >= 0 && slot < modemManagers.size()) {
            stsManager = modemManagers.get(slot);
        }
        Log.e(LOG_TAG, "sts manager is " + stsManager);
        return stsManager;
    }

    /**
     * Stops at the first slot that is not ready. With two modems and only slot 0 ready, i stays 1
     * and the result is false. With zero modems the result is true.
     */
    private boolean isAllSlotsReady() {
        int i = 0;
        while (i < modemCount) {
            if (!slotStates.get(i).ready) {
                /* one slot is not ready, immediately break */
                break;
            }
            i++;
        }
        return (i >= modemCount); // all slots report radio on
    }

    /**
     * Sends ret as a Boolean to every waiting callback, then clears inReboot so the next start
     * message can run.
     */
    private void notifyPending(boolean ret) {
        synchronized (lock) {
            for (Message m : pendingMessages) {
                m.obj = ret;
                m.sendToTarget();
            }
            pendingMessages.clear();
            inReboot = false;
        }
    }

    /**
     * Sends result 2 to the callback as if the manager had answered. Since only 1 counts as
     * failure, the chain then moves on to the next slot.
     */
    private void replyFailure(Message m) {
        if (m != null) {
            m.getData().putInt("result", 2);
            m.sendToTarget();
        }
    }

    /**
     * The action and both work lists persist across messages, so only one action may run at a
     * time, which inReboot enforces.
     */
    class RebootHandler extends Handler {
        private ArrayList<OperationMode> operationModes;
        private ArrayList<Integer> simPowerSlots;
        /**
         * Null until first needed; after that it is never re-read.
         */
        private ArrayList<Boolean> simCardPresence = null;

        RebootAction action;

        public RebootHandler(Looper looper) {
            super(looper);
            operationModes = new ArrayList<>();
            simPowerSlots = new ArrayList<>();
        }

        /**
         * Always queries slots 0 and 1, whatever modemCount is, because both list builders read
         * both entries.
         */
        private void checkSimCards() {
            if (simCardPresence != null) {
                return;
            }
            // record which of the first two slots have a SIM card.
            simCardPresence = new ArrayList<>();
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            simCardPresence.add(tm.hasIccCard(0) ? Boolean.TRUE : Boolean.FALSE);
            simCardPresence.add(tm.hasIccCard(1) ? Boolean.TRUE : Boolean.FALSE);
        }

        /**
         * A result of 1 fails the action. Otherwise the head entry goes to its slot's manager, and
         * the reply returns as ACTION_SET_OP_MODE, which removes the head and calls back here. An
         * empty list passes the result on to the SIM power chain.
         */
        private void handleOperationResult(int ret) {
            Log.e(LOG_TAG, "mSubOpMode = " + operationModes.toString()
                    + ", result = " + ret);
            if (ret == 1) {
                notifyPending(false);
            } else if (operationModes.size() > 0) {
                Message cbk = this.obtainMessage(MsgFromOrigin.ACTION_SET_OP_MODE);
                OperationMode mode = operationModes.get(0);
                EngineerStsManager manager = findModemManager(mode.slot);
                if (manager != null) {
                    manager.setOperationMode(mode.mode, cbk);
                } else {
                    replyFailure(cbk);
                }
            } else {
                handleSimPowerResult(ret);
            }
        }

        /**
         * Same pattern for SIM power, except that an empty list ends the action with true. With
         * slots [1, 0] the order is slot 1, then slot 0, then notifyPending(true).
         */
        private void handleSimPowerResult(int ret) {
            Log.e(LOG_TAG, "mSubSimPwr = " + simPowerSlots.toString()
                    + ", result = " + ret);
            if (ret == 1) {
                notifyPending(false);
            } else if (simPowerSlots.size() > 0) {
                Message cbk = this.obtainMessage(MsgFromOrigin.ACTION_SET_SIM_PWR);
                int slot = simPowerSlots.get(0);
                EngineerStsManager manager = findModemManager(slot);
                if (manager != null) {
                    manager.setSimPower(false, cbk); // power down the SIM
                } else {
                    replyFailure(cbk);
                }
            } else {
                Log.e(LOG_TAG, "handleSimPower - no subs and notify.");
                notifyPending(true);
            }
        }

        /**
         * Slot 0 is always listed for the three test actions. Slot 1 goes in front only when it
         * has a SIM card and broadcast listening is disabled. REBOOTONLY gets an empty list.
         */
        private void buildOperationModes(int hdetFlags) {
            operationModes.clear();
            if (action == RebootAction.ENTERTESTMODE
                    || action == RebootAction.QUITTESTMODE
                    || action == RebootAction.REBOOTTEST) {
                operationModes.add(new OperationMode(0, hdetFlags));
                /*
                 * slot 1 goes first when it has a SIM card.
                 */
                if (simCardPresence.get(1)) {
                    if (broadcastListenDisabled) {
                        operationModes.add(0, new OperationMode(1, hdetFlags));
                    }
                }
            }
        }

        /**
         * Inserting at index 0 puts slot 1 first, so two SIM cards give [1, 0].
         */
        private void buildSimPowerList() {
            simPowerSlots.clear();
            if (action == RebootAction.REBOOTTEST) {
                /* power down every slot with a SIM card, slot 1 first */
                if (broadcastListenDisabled) {
                    if (simCardPresence.get(0)) {
                        simPowerSlots.add(0, 0);
                    }
                    if (simCardPresence.get(1)) {
                        simPowerSlots.add(0, 1);
                    }
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handle message = " + msg.what);
            switch (msg.what) {
                case MsgFromOrigin.MSG_START_ACTION: {
                    // The callback of a start that arrives during an action is already queued, so
                    // it gets the running action's result.
                    if (!inReboot) {
                        inReboot = true;
                        retryCount = 0; // reset retry count.
                        RebootAction action = (RebootAction) msg.obj;
                        this.action = action;
                        checkSimCards();
                        if ((RebootAction.REBOOTONLY != action)
                                && (RebootAction.REBOOTTEST != action)) {
                            // no modem reboot needed, set operation mode directly.
                            this.obtainMessage(MsgFromOrigin.ACTION_ENTER_TEST_MODE, action)
                                    .sendToTarget();
                        } else {
                            // The reply comes back as ACTION_STS_RESP with a result in its bundle.
                            Message cbk = this.obtainMessage(MsgFromOrigin.ACTION_STS_RESP);
                            StsTimeoutHandler handler = new StsTimeoutHandler(context, false);
                            handler.sendReadRequest(cbk);
                        }
                    } else {
                        Log.d(LOG_TAG, "still in reboot now ... ");
                    }
                    break;
                }
                case MsgFromOrigin.ACTION_STS_RESP: {
                    Bundle reply = msg.getData();
                    int result = reply.getInt("result");
                    // Polling mode checks every 3 s. Broadcast mode waits for broadcasts and
                    // schedules one status check 20 s later.
                    if (result == 0) {
                        if (broadcastListenDisabled) {
                            this.sendEmptyMessageDelayed(MsgFromOrigin.ACTION_STATUS, 3000);
                        } else {
                            this.sendEmptyMessageDelayed(MsgToOrigin.MSG_DELAYED_SENSE, 20000);
                        }
                    } else {
                        notifyPending(false);
                    }
                    break;
                }
                case MsgFromOrigin.ACTION_STATUS: {
                    Message cbk = this.obtainMessage(MsgFromOrigin.ACTION_STATUS_RESP);
                    StsTimeoutHandler handler = new StsTimeoutHandler(context, false);
                    handler.sendRequest(cbk);
                    break;
                }
                case MsgFromOrigin.ACTION_STATUS_RESP: {
                    Bundle reply = msg.getData();
                    // -1 marks a failed read, which is never accepted and so leads to a retry.
                    int radioState = -1;
                    if (reply.getInt("result") == 0) {
                        radioState = reply.getInt("keyInt");
                    }
                    Log.d(LOG_TAG, "Modem state response, radio State="
                            + radioState + ", inReboot=" + inReboot);
                    // Polling mode accepts any successfully read state; broadcast mode accepts
                    // only the values 0 to 3.
                    if ((broadcastListenDisabled && (radioState != -1))
                            || (!broadcastListenDisabled
                            && ((radioState == RADIO_POWER_ON)
                            || (radioState == 3)
                            || (radioState == RADIO_POWER_OFF)
                            || (radioState == RADIO_POWER_UNAVAILABLE)))) {
                        if (inReboot) {
                            synchronized (RebootModemService.this.lock) {
                                // REBOOTTEST waits 3 s more while holding the lock and the thread,
                                // then starts the operation-mode chain.
                                if (action == RebootAction.REBOOTTEST) {
                                    sleepMs(3000);
                                    this.obtainMessage(MsgFromOrigin.ACTION_ENTER_TEST_MODE,
                                            RebootAction.ENTERTESTMODE).sendToTarget();
                                } else {
                                    notifyPending(true);
                                }
                            }
                        }
                    } else if (retryCount < 40) {
                        this.sendEmptyMessageDelayed(MsgFromOrigin.ACTION_STATUS, 3000);
                        retryCount += 1;
                    } else {
                        Log.d(LOG_TAG, "exceed max retry, notify error.");
                        notifyPending(false);
                    }
                    break;
                }
                case MsgFromOrigin.MSG_MODEM_STATE_CHANGE: {
                    final int slot = msg.arg1;
                    final int state = msg.arg2;
                    // An out-of-range slot, such as -1 from a broadcast without the extra, updates
                    // nothing but still triggers the readiness check.
                    if ((slot >= 0) && (slot < modemCount)) {
                        slotStates.get(slot).updateState(state); // update this slot.
                    }
                    if (isAllSlotsReady()) {
                        if (inReboot) {
                            synchronized (RebootModemService.this.lock) {
                                // Once every slot is ready, REBOOTTEST with broadcasts continues
                                // into the operation-mode chain, and the other cases finish with
                                // success.
                                if (broadcastListenDisabled ||
                                        (action != RebootAction.REBOOTTEST)) {
                                    notifyPending(true);
                                } else {
                                    this.obtainMessage(
                                            MsgFromOrigin.ACTION_ENTER_TEST_MODE,
                                            RebootAction.ENTERTESTMODE).sendToTarget();
                                }
                            }
                        }
                    }
                    break;
                }
                case MsgToOrigin.MSG_DELAYED_SENSE: {
                    /* retry state sense after delay */
                    if (inReboot) {
                        this.sendEmptyMessage(MsgFromOrigin.ACTION_STATUS);
                    }
                    break;
                }
                case MsgFromOrigin.ACTION_ENTER_TEST_MODE: {
                    // The action comes from the field, not from msg.obj. QUITTESTMODE and
                    // REBOOTONLY use 4.
                    int mode = (action == RebootAction.ENTERTESTMODE
                            || action == RebootAction.REBOOTTEST)
                            ? RfToolkitUtils.getHdetFlags(context) : 4;
                    buildOperationModes(mode);
                    buildSimPowerList();
                    // Starts the chain with 0, which is not the failure value 1.
                    handleOperationResult(0);
                    break;
                }
                case MsgFromOrigin.ACTION_SET_OP_MODE: {
                    Bundle reply = msg.getData();
                    int result = reply.getInt("result");
                    Log.e(LOG_TAG, "set operation mode with result = " + result);
                    // The list is never empty here, because this reply is only requested for its
                    // head.
                    operationModes.remove(0);
                    handleOperationResult(result);
                    break;
                }
                case MsgFromOrigin.ACTION_SET_SIM_PWR: {
                    Bundle reply = msg.getData();
                    int result = reply.getInt("result");
                    Log.d(LOG_TAG, "set sim power for with result =" + result);
                    simPowerSlots.remove(0);
                    handleSimPowerResult(result);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Must run before any request method, which posts to handler. A second call while the thread
     * exists does nothing.
     */
    public void start() {
        synchronized (lock) {
            if (handlerThread == null) {
                startThread();
                // getLooper waits until the new thread's looper is ready, so startThread must come
                // first.
                handler = new RebootHandler(handlerThread.getLooper());
                if (!broadcastListenDisabled) {
                    registerRadioReceiver();
                }
            }
        }
    }

    /**
     * command to enterTestMode
     */
    public void requestEnterTestMode(Message cbk) {
        // The callback is queued before the start message is posted.
        synchronized (lock) {
            pendingMessages.add(cbk);
        }
        handler.obtainMessage(MsgFromOrigin.MSG_START_ACTION,
                RebootAction.ENTERTESTMODE).sendToTarget();
    }

    /**
     * command to quitTestMode
     */
    public void requestQuitTestMode(Message cbk) {
        synchronized (lock) {
            pendingMessages.add(cbk);
        }
        handler.obtainMessage(MsgFromOrigin.MSG_START_ACTION,
                RebootAction.QUITTESTMODE).sendToTarget();
    }

    /**
     * command to doRebootAndEnterTestMode
     */
    public void requestReboot(Message cbk) {
        synchronized (lock) {
            pendingMessages.add(cbk);
        }
        handler.obtainMessage(MsgFromOrigin.MSG_START_ACTION,
                RebootAction.REBOOTTEST).sendToTarget();
    }

    /**
     * command to doRebootModem
     */
    public void requestRebootMode(Message cbk, boolean enterTestMode) {
        synchronized (lock) {
            pendingMessages.add(cbk);
        }
        RebootAction action = RebootAction.REBOOTTEST;
        if (!enterTestMode) {
            action = RebootAction.REBOOTONLY;
        }
        handler.obtainMessage(MsgFromOrigin.MSG_START_ACTION, action)
                .sendToTarget();
    }

    /**
     * Resets the action state so a restarted thread never inherits a stale inReboot.
     */
    protected void startThread() {
        Log.d(LOG_TAG, "start ...");
        this.inReboot = false;
        this.retryCount = 0;
        handlerThread = new HandlerThread("rebootModem-thread");
        handlerThread.start();
    }

    /**
     * quitSafely still delivers messages that are already due but drops delayed ones, such as
     * scheduled status polls.
     */
    public void stop() {
        synchronized (lock) {
            if (null != handlerThread) {
                Log.d(LOG_TAG, "quit ...");
                if (!broadcastListenDisabled) {
                    unregisterRadioReceiver();
                }
                handlerThread.quitSafely(); // exit the thread.
                handlerThread = null;
            }
        }
    }
}
