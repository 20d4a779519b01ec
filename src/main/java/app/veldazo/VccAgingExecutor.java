/*
 * Runs a PA aging test as a message loop on its own handler thread, switching transmit power
 * between an item's maximum and minimum until the item's duration has passed. A successful tx-on
 * reply starts the clock and enters the high-power leg. Each power reply waits the high or low
 * delay, then a hold-finished message requests the opposite power, and elapsed time is checked
 * only after a high-power hold. Messages this loop does not handle go to the PaTestService
 * handler.
 */
package app.veldazo;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.engineernetwork.rf.rftoolkit.PaMeasureState;

import java.time.Duration;
import java.time.Instant;

public class VccAgingExecutor extends PaTestService {

    class VccPaHandler extends PaTestService.TestHandler {
        public VccPaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("VccCommonPATestService","handle message = " + msg.what + ", arg1 = " + msg.arg1 + ", state=" + state + ", terminating="+ busy);

            // Fallback message sent on failure or termination; the cases below replace it with 8,
            // 12 or 3.
            int next = 6;

            switch(msg.what) {
                // tx on response
                case 2:
                    Bundle resp = msg.getData();
                    if (resp == null) return;
                    result.status= resp.getInt("result");
                    if (result.status != 0) {
                        next = 8;
                        Log.e("VccCommonPATestService", "setting tx on is failed!");
                    } else {
                        // Sent as an empty message, 12 reads as a successful high-power reply
                        // because getInt returns 0 for the missing key.
                        next = 12;
                        // Start of the aging period against which each high-power hold is timed.
                        startTime = Instant.now();
                    }
                    sendEmptyMessage(next);
                    return;

                // power change responses: 10 = low power, 12 = high power
                case 10:
                case 12:
                    Bundle resp2 = msg.getData();
                    if (resp2 == null) return;
                    result.status= resp2.getInt("result");
                    if (result.status != 0) {
                        Log.e("VccCommonPATestService", "change tx power failed!");
                        sendEmptyMessage(next);
                    } else {
                        if (busy) {
                            Log.d("VccCommonPATestService", "terminating the case.");
                            sendEmptyMessage(next);
                        }
                        else{
                            int nextMessageType = msg.what;
                            // A reply of 10 waits the low delay and schedules 11, while a reply of
                            // 12 waits the high delay and schedules 13.
                            int delay =
                                    (nextMessageType == 10) ? callback.lDelay : callback.hDelay;
                            int nextMessageWhat =
                                    (nextMessageType == 10) ? 11 : 13;
                            if (delay > 0){
                                this.sendEmptyMessageDelayed(nextMessageWhat, delay);
                            }
                            else{
                                // With no hold delay the pending reply for the current command
                                // gets the result at once, and no hold-finished message is
                                // scheduled, so the power cycle stops here.
                                synchronized (lock){
                                    Message m = pendingMessages.remove(lastCommand);
                                    if (null != m) {
                                        m.obj = result;
                                        m.sendToTarget();
                                    }
                                }
                            }
                            setState(PaMeasureState.WAITING);
                        }
                    }
                    return;

                // power hold finished: 11 = low power, 13 = high power
                case 11:
                case 13:
                    if (busy) {
                        Log.d("VccCommonPATestService", "terminating the case.");
                    }
                    else{
                        StsTimeoutHandler rpHandler = new StsTimeoutHandler(context);
                        if (msg.what == 13) {
                            lastCheckTime = Instant.now();
                            Duration duration = Duration.between(startTime, lastCheckTime);
                            // Example: with a duration of 60, a check 61 seconds after tx-on ends
                            // the band with message 3, and a check at 40 seconds goes back to
                            // minimum power.
                            if (duration.getSeconds() >= testItems.get(lastCommand).duration) {
                                Log.d("VccCommonPATestService","finish current band vcc pa aging");
                                next = 3;
                            }else{
                                Log.d("VccCommonPATestService", "change power to min item = " + testItems.get(lastCommand));
                                // The reply comes back as 10, which starts the low-power hold.
                                rpHandler.sendRequestWithPower(testItems.get(lastCommand), testItems.get(lastCommand).getMinPowerDb(), obtainMessage(10));
                                return;
                            }
                        } else {
                            Log.d("VccCommonPATestService", "change power to max item = " + testItems.get(lastCommand));
                            // The reply comes back as 12, which starts the next high-power hold.
                            rpHandler.sendRequestWithPower(testItems.get(lastCommand), testItems.get(lastCommand).getPowerDb(), obtainMessage(12));
                            return;
                        }
                    }
                    sendEmptyMessage(next);
                    return;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    private Instant startTime;
    private Instant lastCheckTime;

    private static VccAgingExecutor instance = null;

    private VccAgingExecutor(Context context) {
        super(context);
    }

    /**
     * Keeps the first context it is given; later calls return the same instance and ignore their
     * argument.
     */
    public static VccAgingExecutor getInstance(Context context) {
        if (instance == null)
        instance = new VccAgingExecutor(context);
        return instance;
    }

    @Override
    public void startThread() {
        // Creates the thread and handler only once, so repeated calls reuse them; the handler runs
        // every message on that thread's looper.
        synchronized (lock) {
            if (thread == null) {
                Log.d("VccCommonPATestService", "start ...");
                thread = new HandlerThread("VccCommonPATest-thread");
                thread.start();
                handler = new VccPaHandler(thread.getLooper());
            }
        }
    }
}
