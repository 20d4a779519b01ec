/*
 * Runs one power-amplifier test at a time on a private handler thread, driven by messages from
 * callers and from radio replies. Callers register a channel and a result message under a token
 * from nextToken. TestHandler then walks that item through tx on, an optional wait and power read,
 * tx off and finish, keeping its progress in the inherited fields state, busy and lastCommand. The
 * maps pendingMessages and testItems are shared between caller threads and the handler under lock.
 * startThread must run before any request, because it creates the handler that every request posts
 * to. finalizeTest and cancelPending set busy, which steers the running case toward tx off and
 * finish; items still waiting are then drained without being tested.
 */
package app.veldazo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.engineernetwork.rf.rftoolkit.PaMeasureState;

import util.EventState;
import radio.util.ToggleState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PaTestService {
    private static final String TAG = "CommonPATestService";
    private static final int MSG_START_TEST = 1;
    private static final int MSG_TEST_TX_ON_RSP = 2;
    private static final int MSG_TEST_TX_POWER_REQ = 3;
    private static final int MSG_TEST_TX_POWER_RSP = 4;
    private static final int MSG_REQUIRE_MEASURE = 5;
    private static final int MSG_STOP_TEST = 6;
    private static final int MSG_TEST_TX_OFF_RSP = 7;
    private static final int MSG_TEST_FINISH = 8;
    private static final int MSG_FINALIZE = 9;
    private static final int MSG_REQUIRE_TX_MEASURE = 100;
    private static final int MSG_TX_MEASURE_RSP = 101;
    private static PaTestService instance;
    protected Context context;
    protected FtmManager radioHelper;
    protected final Object lock = new Object();
    /**
     * Last token handed out; nextToken advances it within 0..65535.
     */
    protected int token = 0;
    protected CaseStrategy callback;
    /**
     * pending tx measure request, answered once the measured power is ready
     */
    protected Message pendingMessage;
    protected HandlerThread thread = null;
    protected Handler handler;
    /**
     * Result messages keyed by token; an entry is removed when its result is delivered at tx on or
     * when MSG_TEST_FINISH runs.
     */
    protected HashMap<Integer, Message> pendingMessages = new HashMap<>();
    /**
     * Channels waiting or under test, keyed by the same token. An item stays here until
     * MSG_TEST_FINISH removes it, so a request posted while another test runs waits here and is
     * picked up later.
     */
    protected HashMap<Integer, ChannelMeasurement> testItems = new HashMap<>();
    /**
     * Caller messages from finalizeTest, sent in one batch by sendQueued once the running case has
     * been wound down.
     */
    protected ArrayList<Message> queuedMessages = new ArrayList<>();

    protected PaTestService(Context context) {
        this.context = context;
        this.radioHelper = FtmManager.getInstance(context);
    }

    public static PaTestService getInstance(Context context) {
        if (instance == null) {
            instance = new PaTestService(context);
        }
        return instance;
    }

    /**
     * Pre-increments and wraps past 65535 to 0: token 65535 becomes 65536, which is above the
     * limit, so 0 is returned. The first call returns 1, and -1 is never produced, so -1 can mark
     * "pick any waiting item" in MSG_REQUIRE_MEASURE.
     */
    protected synchronized int nextToken() {
        if (++token > 65535) {
            token = 0;
        }
        return token;
    }

    /**
     * Sends every message collected by finalizeTest and empties the list under the same lock, so
     * each one is sent once.
     */
    protected void sendQueued() {
        synchronized (lock) {
            for (Message m : queuedMessages) {
                m.sendToTarget();
            }
            queuedMessages.clear();
        }
    }

    /**
     * Answers the single request stored by requireTxMeasure, with power in arg1 and status in
     * arg2. The field is then cleared, so later calls send nothing until a new request arrives.
     */
    protected void reportResult(int status, int power) {
        synchronized (lock) {
            if (pendingMessage != null) {
                pendingMessage.arg1 = power;
                pendingMessage.arg2 = status;
                pendingMessage.sendToTarget();
                pendingMessage = null;
            }
        }
    }

    /**
     * quitSafely lets messages already due run before the looper stops; nulling the field lets a
     * later startThread build a fresh thread and handler.
     */
    public void stopThread() {
        synchronized (lock) {
            if (thread != null) {
                Log.d(TAG, "quit ...");
                thread.quitSafely();
                thread = null;
            }
        }
    }

    /**
     * Records the channel and its result message under a new token before posting, so the handler
     * can find both by the token in arg1. If another test is running, the handler only logs it,
     * and the entry waits in the maps until the current case finishes. Requires startThread first,
     * since handler is created there.
     */
    public void requireTest(ChannelMeasurement chan, Message resultMessage) {
        Log.d(TAG, "requireTest " + chan);
        int token = nextToken();
        synchronized (lock) {
            pendingMessages.put(token, resultMessage);
            testItems.put(token, chan);
        }
        Message msg = handler.obtainMessage(MSG_REQUIRE_MEASURE);
        msg.arg1 = token;
        msg.sendToTarget();
    }

    /**
     * Same as requireTest, but also stores callback in the shared field, replacing any earlier
     * one.
     */
    public void requireTestWithCallback(ChannelMeasurement chan, Message resultMessage, CaseStrategy callback) {
        Log.d(TAG, "requireTest " + chan);
        int token = nextToken();
        this.callback = callback;
        synchronized (lock) {
            pendingMessages.put(token, resultMessage);
            testItems.put(token, chan);
        }
        Message msg = handler.obtainMessage(MSG_REQUIRE_MEASURE);
        msg.arg1 = token;
        msg.sendToTarget();
    }

    /**
     * Keeps only one outstanding request: a second call before the reply replaces the stored
     * message. The handler answers through reportResult, reading power for the item under test
     * when the state is WAITING and replying with status -1 otherwise.
     */
    public void requireTxMeasure(Message resultMessage) {
        Log.d(TAG, "requireTxMeasure");
        int token = nextToken();
        synchronized (lock) {
            pendingMessage = resultMessage;
        }
        Message msg = handler.obtainMessage(MSG_REQUIRE_TX_MEASURE);
        msg.arg1 = token;
        msg.sendToTarget();
    }

    /**
     * Creates the thread and TestHandler only when none exists, so repeated calls reuse the
     * running handler.
     */
    public void startThread() {
        synchronized (lock) {
            if (thread == null) {
                Log.d(TAG, "start ...");
                thread = new HandlerThread("CommonPATest-thread");
                thread.start();
                handler = new TestHandler(thread.getLooper());
            }
        }
    }

    /**
     * A non-null userobj is queued and sent once the case is wound down: at once when idle, or
     * after tx off and finish. A null one only triggers the finalize.
     */
    public void finalizeTest(Message userobj) {
        Log.d(TAG, "finalizeTest ...");
        if (userobj != null) {
            synchronized (lock) {
                queuedMessages.add(userobj);
            }
        }
        Message msg = handler.obtainMessage(MSG_FINALIZE);
        msg.sendToTarget();
    }


    public void removeFinalizeMessages() {
        EventState.removeMessages(handler, MSG_FINALIZE, null);
    }

    /**
     * Ends the running case as a finalize without a caller message does; does nothing before
     * startThread.
     */
    public void cancelPending() {
        EventState.sendMessage(handler, MSG_FINALIZE, null);
    }

    /**
     * Runs the test steps on the worker looper; result collects status and power for the current
     * item and is replaced at each MSG_START_TEST.
     */
    public class TestHandler extends CommonTestHandler {
        protected PaResult result = new PaResult();

        public TestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handle message = " + msg.what + ", arg1 = " + msg.arg1 + ", state=" + state + ", " +
                    "terminating=" + busy);

            switch (msg.what) {
                case MSG_REQUIRE_TX_MEASURE:
                    // Only in WAITING is the PA on and settled, so the current item's parameters
                    // go to the radio and the reply comes back as MSG_TX_MEASURE_RSP.
                    if (state == PaMeasureState.WAITING) {
                        Log.d(TAG, "read tx power with item  =" + testItems.get(lastCommand));
                        Message message = obtainMessage(MSG_TX_MEASURE_RSP);
                        radioHelper.sendRxParams(testItems.get(lastCommand), message);
                    } else {
                        Log.d(TAG, "require tx measure not in waiting state!");
                        reportResult(-1, 0);
                    }
                    break;

                case MSG_REQUIRE_MEASURE:
                    synchronized (lock) {
                        // A new item starts only when no token is active; otherwise the request
                        // stays in the maps until the current case finishes.
                        if (lastCommand == -1) {
                            int key = msg.arg1;
                            // arg1 -1 comes from MSG_TEST_FINISH and picks whichever waiting entry
                            // the map iterator returns first; with no entries, lastCommand stays
                            // -1 and nothing starts. busy is left unchanged on this path, so after
                            // a finalize the picked item goes straight to MSG_TEST_FINISH and is
                            // discarded.
                            if (key == -1) {
                                Iterator<Map.Entry<Integer, ChannelMeasurement>> itr =
                                        testItems.entrySet().iterator();
                                if (itr.hasNext()) {
                                    key = itr.next().getKey();
                                    lastCommand = key;
                                }
                            } else {
                                // An explicit token is a fresh caller request, so busy left set by
                                // an earlier finalize is cleared and the new item runs normally.
                                busy = false;
                                lastCommand = key;
                            }
                            Log.d(TAG, "update current token to " + lastCommand + " ," + testItems.get(lastCommand));
                            // start the test
                            if (lastCommand != -1) {
                                if (!busy) {
                                    sendEmptyMessage(MSG_START_TEST);
                                } else {
                                    Log.d(TAG, "terminating the case.");
                                    sendEmptyMessage(MSG_TEST_FINISH);
                                }
                            }
                        } else {
                            Log.d(TAG, "still in test now ... item =" + testItems.get(lastCommand));
                        }
                    }
                    break;

                case MSG_START_TEST:
                    if (!busy) {
                        // A fresh result per item, so status and power from the previous case
                        // never carry into this one.
                        result = new PaResult();
                        Log.d(TAG, "start tx on with item = " + testItems.get(lastCommand));
                        Message message = obtainMessage(MSG_TEST_TX_ON_RSP);
                        StsTimeoutHandler toggler = new StsTimeoutHandler(context);
                        toggler.sendRequestWithValue(testItems.get(lastCommand), ToggleState.ON.code, message);
                        setState(PaMeasureState.PA_ON);
                    } else {
                        Log.d(TAG, "terminating the case.");
                        sendEmptyMessage(MSG_TEST_FINISH);
                    }
                    break;
                case MSG_TEST_TX_ON_RSP:
                    Bundle data = msg.getData();
                    if (data == null) {
                        break;
                    }
                    int res = data.getInt("result");
                    result.status = res;
                    // Only status 0 means the PA is on; any other status is kept in result and the
                    // case finishes without a tx-off step.
                    if (res == 0) {
                        if (!busy) {
                            // For example, duration 3 posts MSG_TEST_TX_POWER_REQ after 3 * 1000 =
                            // 3000 ms. The state is WAITING meanwhile, so MSG_FINALIZE can remove
                            // this delayed request.
                            if (testItems.get(lastCommand).duration > 0) {
                                // wait 'duration' seconds before measuring power
                                sendEmptyMessageDelayed(MSG_TEST_TX_POWER_REQ, testItems.get(lastCommand).duration *
                                        1000);
                            } else {
                                // With no duration, the caller gets result at once (status only,
                                // no power) while the PA stays on. No tx off is scheduled, so the
                                // case stays in WAITING until MSG_FINALIZE turns it off.
                                synchronized (lock) {
                                    Message next = pendingMessages.remove(lastCommand);
                                    if (next != null) {
                                        next.obj = result;
                                        next.sendToTarget();
                                    }
                                }
                            }
                            setState(PaMeasureState.WAITING);
                        } else {
                            Log.d(TAG, "terminating the case.");
                            // A finalize arrived while tx on was in flight, so the PA is switched
                            // off before finishing.
                            sendEmptyMessage(MSG_STOP_TEST);
                        }
                    } else {
                        Log.e(TAG, "setting tx on is failed!");
                        sendEmptyMessage(MSG_TEST_FINISH);
                    }
                    break;
                case MSG_TEST_TX_POWER_REQ:
                    // With busy set, the case is already headed for tx off, so no measurement is
                    // started.
                    if (!busy) {
                        // test tx power level
                        setState(PaMeasureState.MEASURING);
                        Log.d(TAG, "test tx power with item  =" + testItems.get(lastCommand));
                        Message message = obtainMessage(MSG_TEST_TX_POWER_RSP);
                        StsTimeoutHandler timeoutHandler = new StsTimeoutHandler(context);
                        timeoutHandler.sendRequestFor(testItems.get(lastCommand), message);
                    } else {
                        Log.e(TAG, "ignore MSG_TEST_TX_POWER_REQ while terminating.");
                    }
                    break;
                case MSG_TEST_TX_POWER_RSP:
                    data = msg.getData();
                    // The power arrives under "keyInt" in hundredths of a dB, as the log states; a
                    // failed read leaves power unset and replaces status with the error code.
                    // Either way, tx off follows 100 ms later; with no data at all, the case stops
                    // at this step.
                    if (data != null) {
                        res = data.getInt("result");
                        if (res == 0) {
                            int power = data.getInt("keyInt");
                            Log.e(TAG, "Measured power is " + power + "(db*100)");
                            result.power = power;
                        } else {
                            // record the PA test error
                            result.status = res;
                            Log.e(TAG, "tx measure is failed!");
                        }
                    } else {
                        Log.e(TAG, "fatal error: no data from radio!");
                        break;
                    }
                    // set PA off
                    sendEmptyMessageDelayed(MSG_STOP_TEST, 100);
                    break;

                case MSG_TX_MEASURE_RSP:
                    data = msg.getData();
                    if (data != null) {
                        // Reply to requireTxMeasure: 0 and the power on success, the radio's code
                        // and 0 on failure, and -1 when no data came back.
                        res = data.getInt("result");
                        if (res == 0) {
                            int power = data.getInt("keyInt");
                            Log.e(TAG, "Measured power is " + power + "(db*100)");
                            reportResult(0, power);
                        } else {
                            Log.e(TAG, "tx measure is failed!");
                            reportResult(res, 0);
                        }
                    } else {
                        Log.e(TAG, "fatal error: no data from radio!");
                        reportResult(-1, 0);
                    }
                    break;

                case MSG_STOP_TEST:
                    // Reached after a measurement, after a tx-on reply during a finalize, or after
                    // a finalize in WAITING; the radio's reply comes back as MSG_TEST_TX_OFF_RSP.
                    setState(PaMeasureState.PA_OFF);
                    Log.d(TAG, "set tx off with item  =" + testItems.get(lastCommand));
                    Message message = obtainMessage(MSG_TEST_TX_OFF_RSP);
                    StsTimeoutHandler toggler = new StsTimeoutHandler(context);
                    toggler.sendRequestWithValue(testItems.get(lastCommand), ToggleState.OFF.code, message);
                    break;

                case MSG_TEST_TX_OFF_RSP:
                    data = msg.getData();
                    if (data == null) {
                        Log.e(TAG, "fatal error: no data from radio!");
                        break;
                    }

                    res = data.getInt("result");
                    // A tx-off error overwrites any earlier status, but the case still finishes.
                    if (res != 0) {
                        // record the PA test error
                        result.status = res;
                        Log.e(TAG, "setting tx off is failed!");
                    }
                    // PA test finish
                    sendEmptyMessage(MSG_TEST_FINISH);

                    break;

                case MSG_TEST_FINISH:
                    Log.d(TAG, "The test finishes: " + testItems.get(lastCommand) + ", result =" + result);
                    Message next;
                    synchronized (lock) {
                        // The entry is removed and lastCommand reset under lock, so a concurrent
                        // requireTest sees consistent maps and the next MSG_REQUIRE_MEASURE can
                        // start a new item.
                        next = pendingMessages.remove(lastCommand);
                        testItems.remove(lastCommand);
                        lastCommand = -1;
                    }
                    // During a finalize, or when no caller message remains (for example, one
                    // already answered at tx on with duration 0), the item's result is not
                    // delivered. Instead, the finalize messages are sent and the sync is released.
                    // Otherwise, the caller receives result in obj.
                    if (busy || next == null) {
                        sendQueued();
                        releaseSync();
                    } else {
                        next.obj = result;
                        next.sendToTarget();
                    }
                    // clear state
                    setState(PaMeasureState.INIT);
                    // pick up the next queued request
                    Message reqmsg = obtainMessage(MSG_REQUIRE_MEASURE);
                    // -1 asks MSG_REQUIRE_MEASURE to take any waiting item rather than a specific
                    // token.
                    reqmsg.arg1 = -1;
                    reqmsg.sendToTarget();

                    break;

                case MSG_FINALIZE:
                    // busy stays set until a requireTest with its own token clears it, so every
                    // later step of this case heads to tx off and finish.
                    busy = true;
                    Log.d(TAG, "terminate pending test with userobj=" + msg.obj);
                    // keep the message to resume with
                    if (msg.obj != null) {
                        syncLock = msg.obj;
                    }
                    // Bypass the pending state by stop the pending timer
                    if (state == PaMeasureState.WAITING) {
                        removeMessages(MSG_TEST_TX_POWER_REQ);
                        sendEmptyMessage(MSG_STOP_TEST);
                    } else if (state == PaMeasureState.INIT) {
                        sendQueued();
                        releaseSync();
                    }
                    break;
            }
        }
    }
}
