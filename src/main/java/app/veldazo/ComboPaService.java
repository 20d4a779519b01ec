/*
 * Runs combo PA tests one at a time on a dedicated handler thread. requireTest stores each config
 * and its reply Message under a fresh token, then posts that token to the handler. The handler
 * turns the transmitter on and waits the config's first duration. It then reads one power value
 * per combo item in order, turns the transmitter off, returns a list of PaResult to the reply
 * Message and picks the next stored token. The token maps and the finalize queue are shared with
 * caller threads under lock. finalizeTest and cancelPending put the handler into a terminating
 * mode that cuts short the current test and skips the stored ones.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import radio.util.ToggleState;
import util.EventState;

public class ComboPaService {
    /**
     * Steps through one test as a chain of messages: each radio call carries a response Message
     * for the next step, so only one step is in flight at a time. In this handler, busy is set by
     * MSG_TERMINATE and read as "terminating".
     */
    class ComboTestHandler extends CommonTestHandler {
        private static final int MSG_TEST_REQ = 1;
        private static final int MSG_TX_ON_RESP = 2;
        private static final int MSG_TEST_TX_POWER_REQ = 3;
        private static final int MSG_TX_POWER_RESP = 4;
        private static final int MSG_UPDATE_TOKEN = 5;
        private static final int MSG_TX_OFF_REQ = 6;
        private static final int MSG_TX_OFF_RESP = 7;
        private static final int MSG_TEST_FINISHED = 8;
        private static final int MSG_TERMINATE = 9;

        /**
         * One PaResult per combo item of the running test, indexed by comboIndex.
         */
        private ArrayList<PaResult> results;
        private int comboIndex;

        public ComboTestHandler(Looper looper) {
            super(looper);
            this.results = new ArrayList<>();
            this.comboIndex = 0;
        }

        /**
         * Replaces the list with nt new objects instead of resetting the old ones, because
         * MSG_TEST_FINISHED handed the previous objects to a caller inside a copied list.
         */
        private void resetResults(int nt) {
            this.results.clear();
            for (int i = 0; i < nt; i++)
                this.results.add(new PaResult());
        }

        /**
         * Used when one radio reply covers every combo item at once: the tx on reply, or a failing
         * tx off reply.
         */
        private void setAllStatus(int nRes) {
            for (PaResult res : this.results)
                res.status = nRes;
        }

        @Override
        public void handleMessage(Message msg) {
            final String TAG = "ComboPATestService";
            Message m;
            Bundle data;
            int power;
            int result;
            Message action;

            Log.d(TAG, "handle message = " + msg.what + ", arg1 = " + msg.arg1 + ", state=" + this.state);

            switch (msg.what) {
                // Reached from MSG_UPDATE_TOKEN once lastCommand names a stored config.
                case MSG_TEST_REQ:// send tx req.
                    if (!this.busy) {
                        Log.d(TAG, "start tx on with item = " + testItems.get(lastCommand));

                        m = this.obtainMessage(MSG_TX_ON_RESP);
                        // Results are reset after the request is sent; the reply is handled later
                        // on this same thread, so it finds the new list.
                        radio.applyItem(testItems.get(lastCommand), ToggleState.ON.code, m);
                        this.setState(PaMeasureState.PA_ON);
                        this.resetResults(testItems.get(lastCommand).getCount());
                        this.comboIndex = 0;
                        break;
                    } else
                        Log.d(TAG, "terminating the case.");

                    this.sendEmptyMessage(MSG_TEST_FINISHED);
                    break;
                case MSG_TX_ON_RESP: // tx on response.
                    data = msg.getData();
                    if (data == null)
                        return;

                    result = data.getInt("result");
                    // The tx on result is copied into every item, so a failed start reports its
                    // code for all of them.
                    this.setAllStatus(result);

                    if (result != 0) {
                        Log.e(TAG, "setting tx on is failed!");
                        this.sendEmptyMessage(MSG_TEST_FINISHED);
                        break;
                    }

                    if (!this.busy) {
                        // The first duration is multiplied by 1000 to give the delay in
                        // milliseconds, e.g. a duration of 3 waits 3000 ms before the first
                        // reading.
                        this.sendEmptyMessageDelayed(MSG_TEST_TX_POWER_REQ, testItems.get(lastCommand).getFirstDuration() * 1000);
                        this.setState(PaMeasureState.WAITING);
                    } else {
                        Log.d(TAG, "terminating the case.");

                        // A terminate arrived while tx on was in flight, so the transmitter is
                        // switched off before finishing.
                        this.sendEmptyMessage(MSG_TX_OFF_REQ);
                    }
                    break;
                case MSG_TEST_TX_POWER_REQ://start power test
                    if (!this.busy) {
                        // Example with a count of 2: indices 0 and 1 are measured, each reply
                        // increments comboIndex, and the request that sees 2 moves on to tx off.
                        if (this.comboIndex < testItems.get(lastCommand).getCount()) {
                            Log.d(TAG, "test tx power with item  =" + testItems.get(lastCommand) + ", curComboIndex=" + this.comboIndex + ", testRes size=" + this.results.size());
                            this.setState(PaMeasureState.MEASURING);
                            m = this.obtainMessage(MSG_TX_POWER_RESP);
                            radio.sendRxConfig(testItems.get(lastCommand).items.get(this.comboIndex), m);
                        } else {
                            this.comboIndex = 0;
                            this.sendEmptyMessageDelayed(MSG_TX_OFF_REQ, 100);
                        }
                    } else
                        Log.e(TAG, "ignore MSG_TEST_TX_POWER_REQ while terminating.");
                    break;

                case MSG_TX_POWER_RESP:
                    data = msg.getData();
                    if (data != null) {
                        result = data.getInt("result");
                        // The reply fills the slot at the current comboIndex. comboIndex advances
                        // even on failure, so one bad item does not stop the rest.
                        this.results.get(this.comboIndex).status = result;

                        if (result == 0) {
                            power = data.getInt("keyInt");
                            // keyInt carries the power in hundredths of a dB, per the log text,
                            // e.g. 2350 for 23.50.
                            Log.e(TAG, "Measured power is " + power + "(db*100)");
                            this.results.get(this.comboIndex).power = power;
                        } else
                            Log.e(TAG, "tx measure is failed!");
                    } else {
                        Log.e(TAG, "fatal error: no data from radio!");
                        return;
                    }
                    this.comboIndex++;
                    this.sendEmptyMessageDelayed(MSG_TEST_TX_POWER_REQ, 100);
                    break;

                case MSG_TX_OFF_REQ://stop send command
                    // Reached from the end of the measuring loop, from a terminate during wait or
                    // measure, or from a tx on that was terminated.
                    this.setState(PaMeasureState.PA_OFF);
                    Log.d(TAG, "set tx off with item  =" + testItems.get(lastCommand));

                    m = this.obtainMessage(MSG_TX_OFF_RESP);
                    radio.applyItem(testItems.get(lastCommand), ToggleState.OFF.code, m);
                    break;
                case MSG_TX_OFF_RESP:
                    data = msg.getData();
                    if (data != null) {
                        result = data.getInt("result");
                        if (result != 0) {
                            // Only a failing off reply overwrites the per-item statuses; a success
                            // keeps the measured results.
                            this.setAllStatus(result);
                            Log.e(TAG, "setting tx off is failed!");
                        }
                    } else {
                        Log.e(TAG, "fatal error: no data from radio!");
                        return;
                    }

                    this.sendEmptyMessage(MSG_TEST_FINISHED);
                    break;
                case MSG_TEST_FINISHED://finished case test
                    Log.d(TAG, "The test finishes: " + testItems.get(lastCommand) + ", result =" + this.results);
                    final Message pm;

                    // Held under lock because requireTest writes the same maps from other threads.
                    // Setting lastCommand to -1 marks the handler idle for MSG_UPDATE_TOKEN.
                    synchronized (lock) {
                        pm = pendingMessages.remove(lastCommand);
                        testItems.remove(lastCommand);
                        lastCommand = -1;
                    }

                    // When terminating, or when no reply Message was registered, the results are
                    // dropped and the queued finalize messages are sent instead.
                    if (this.busy || pm == null) {
                        flushQueue();
                        releaseSync();
                    } else {
                        // The caller gets a copy of the list, so the resetResults call of a later
                        // test leaves it unchanged.
                        pm.obj = new ArrayList<>(this.results);
                        pm.sendToTarget();
                    }

                    this.setState(PaMeasureState.INIT);
                    // arg1 -1 tells MSG_UPDATE_TOKEN to pick any token still stored, rather than a
                    // newly requested one.
                    action = this.obtainMessage(MSG_UPDATE_TOKEN);
                    action.arg1 = -1;
                    action.sendToTarget();
                    break;
                case MSG_UPDATE_TOKEN://change next command token
                    synchronized (lock) {
                        // A token that arrives while a test runs is only logged. It stays in
                        // testItems and is picked up by the arg1 -1 message posted after the
                        // current test finishes.
                        if (lastCommand == -1) {
                            if (msg.arg1 == -1) {
                                // HashMap iteration order decides which waiting token runs next,
                                // not the order of the requests.
                                Iterator it = testItems.entrySet().iterator();
                                if (it.hasNext()) {
                                    Map.Entry pair = (Map.Entry) it.next();
                                    lastCommand = (int) pair.getKey();
                                }
                            } else {
                                // Only a newly requested token clears the terminating flag. Tokens
                                // picked from leftovers keep it, so after a terminate each
                                // remaining stored test is finished at once without running.
                                this.busy = false;
                                lastCommand = msg.arg1;
                            }
                            Log.d(TAG, "update current token to " + lastCommand + " ," + testItems.get(lastCommand));
                            if (lastCommand != -1) {
                                if (!this.busy)
                                    this.sendEmptyMessage(MSG_TEST_REQ);
                                else {
                                    Log.d(TAG, "terminating the case.");
                                    this.sendEmptyMessage(MSG_TEST_FINISHED);
                                }
                            }
                        } else
                            Log.d(TAG, "still in test now ... item =" + testItems.get(lastCommand));
                    }
                    break;
                case MSG_TERMINATE://cancel the pending command.
                    // Stays set until a new requireTest token is handled.
                    this.busy = true;//busy until terminated.
                    Log.d(TAG, "terminate pending test with userobj=" + msg.obj);

                    if (msg.obj != null) {
                        this.syncLock = msg.obj;
                    }

                    // During wait or measure, the scheduled readings are cancelled and tx off
                    // leads on to MSG_TEST_FINISHED; when idle, the queue is released at once. In
                    // PA_ON or PA_OFF, the reply in flight sees busy and ends the test itself.
                    if (this.state == PaMeasureState.WAITING || this.state == PaMeasureState.MEASURING) {
                        this.removeMessages(MSG_TEST_TX_POWER_REQ);
                        this.sendEmptyMessage(MSG_TX_OFF_REQ);
                    } else if (this.state == PaMeasureState.INIT) {
                        flushQueue();
                        releaseSync();
                    }
            }
        }
    }

    /**
     * Reply Message per token, removed when that test finishes.
     */
    private HashMap<Integer, Message> pendingMessages;
    /**
     * Messages from finalizeTest, all sent together by flushQueue.
     */
    private ArrayList<Message> queuedMessages;
    /**
     * Config per token; the entries left here are what MSG_UPDATE_TOKEN picks next.
     */
    private HashMap<Integer, ComboConfig> testItems;
    private Handler handler;
    private HandlerThread handlerThread;
    private int tokenCounter;
    private Context context;
    private FtmManager radio;
    private final Object lock;
    private static ComboPaService instance;

    private ComboPaService(Context cx) {
        this.lock = new Object();
        this.context = cx;
        this.tokenCounter = 0;
        this.handlerThread = null;
        this.pendingMessages = new HashMap<Integer, Message>();
        this.testItems = new HashMap<Integer, ComboConfig>();
        this.queuedMessages = new ArrayList<Message>();
        this.radio = FtmManager.getInstance(context);
    }

    /**
     * Creates the instance on the first call; later calls return the same instance and ignore
     * their context.
     */
    public static ComboPaService getInstance(Context cx) {
        if (instance == null)
            instance = new ComboPaService(cx);
        return instance;
    }

    /**
     * Counts from 1 to 65535, then wraps to 0, so -1, the idle value of lastCommand, is never
     * issued.
     */
    private synchronized int nextToken() {
        this.tokenCounter++;
        if (this.tokenCounter > 65535)
            this.tokenCounter = 0;
        return this.tokenCounter;
    }

    /**
     * Sends every queued message and empties the queue under lock, so finalizeTest cannot add one
     * partway through the loop.
     */
    private void flushQueue() {
        synchronized (lock) {
            for (Message msg : this.queuedMessages)
                msg.sendToTarget();
            this.queuedMessages.clear();
        }
    }

    public void stopThread() {
        synchronized (lock) {
            if (this.handlerThread != null) {
                Log.d("ComboPATestService", "quit ...");
                // quitSafely lets messages that are already due run before the looper stops.
                this.handlerThread.quitSafely();
                this.handlerThread = null;
            }
        }
    }

    /**
     * startThread must be called first, since handler is assigned only there. Both maps are
     * written before the token is posted, so the handler finds the config when it reads the token.
     */
    public void requireTest(ComboConfig comboConfig, Message pending) {
        Message req;
        int token;

        Log.d("ComboPATestService", "requireTest " + comboConfig);

        token = this.nextToken();

        synchronized (lock) {
            this.pendingMessages.put(token, pending);
            this.testItems.put(token, comboConfig);
        }

        req = this.handler.obtainMessage(ComboTestHandler.MSG_UPDATE_TOKEN);
        req.arg1 = token;
        req.sendToTarget();
    }

    public void startThread() {
        synchronized (lock) {
            // Repeated calls while the thread runs do nothing.
            if (this.handlerThread == null) {
                Log.d("ComboPATestService", "start ...");
                this.handlerThread = new HandlerThread("CommonPATest-thread");
                this.handlerThread.start();
                this.handler = new ComboTestHandler(this.handlerThread.getLooper());
            }
        }
    }

    /**
     * pm is held until the handler flushes the queue: once the running test ends, or at once if
     * the handler is idle.
     */
    public void finalizeTest(Message pm) {
        Log.d("ComboPATestService", "finalizeTest ...");
        if (pm != null) {
            synchronized (lock) {
                this.queuedMessages.add(pm);
            }
        }
        this.handler.obtainMessage(ComboTestHandler.MSG_TERMINATE).sendToTarget();
    }

    public void cancelPending() {
        // Sends the same terminate as finalizeTest, but queues no message.
        EventState.sendMessage(handler, ComboTestHandler.MSG_TERMINATE, null);
    }
}
