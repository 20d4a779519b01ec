package radio.info;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.android.internal.telephony.IOplusTelephonyExtCallback;

import app.engineer.telephony.EngineerStsManager;
import app.engineer.telephony.OplusTelephonyManager2;

/**
 * Radio info of a subscription: the SA/NSA mode through the telephony extension events, the
 * serving cell and the NR cell through the STS manager.
 */
public class RadioInfoControllerImpl implements RadioInfoController {
    /** Telephony event that reports the SA/NSA mode of a slot: "result" {mode, saEnabled}. */
    private static final int EVENT_GET_SA_NSA_MODE = 5030;
    /** Telephony event that sets the SA/NSA mode of a slot from the byte "mode". */
    private static final int EVENT_SET_SA_NSA_MODE = 5031;
    /** Time between two rounds of the monitor. */
    private static final long MONITOR_INTERVAL = 3000;

    private final OplusTelephonyManager2 telephonyExt;
    /**
     * The helper's handler. It gets every SA/NSA message and runs the monitor loop, whatever
     * handler a caller passes in.
     */
    private final Handler handler;
    /**
     * Fallback for a subscription without a valid phone id. It is 0 until setSlotId is called.
     */
    private int slotId = 0;
    private int monitorSubId;
    /**
     * Where the monitor's repeated rounds send their replies. startMonitor sets it before the
     * first round is posted.
     */
    private Handler monitorHandler;

    /** One round of queries, repeated until stopMonitor. */
    private final Runnable monitor = new Runnable() {
        @Override
        public void run() {
            queryRadioInfo(monitorSubId, monitorHandler);
            // The round reposts itself, so it repeats every 3000 ms until removeCallbacks drops
            // it.
            handler.postDelayed(this, MONITOR_INTERVAL);
        }
    };

    /** Turns the SA/NSA reports into the messages of the helper's handler. */
    private final IOplusTelephonyExtCallback callback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slot, int eventId, Bundle data) {
            log("onTelephonyEventReport slot:" + slot + ",eventId:" + eventId + ",data:" + data);
            if (data == null) {
                return;
            }
            // A report without the "exception" key counts as a success, because getBoolean
            // defaults to false.
            boolean exception = data.getBoolean("exception");
            switch (eventId) {
                case EVENT_GET_SA_NSA_MODE:
                    int[] result = data.getIntArray("result");
                    if (!exception && result != null && result.length >= 2) {
                        // arg1 carries the slot, arg2 the mode, and obj the saEnabled value boxed
                        // as an Integer.
                        handler.obtainMessage(1014, slot, result[0], result[1]).sendToTarget();
                    }
                    break;
                case EVENT_SET_SA_NSA_MODE:
                    // obj is Boolean true when the report holds no exception.
                    handler.obtainMessage(1015, slot, 0, !exception).sendToTarget();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The callback comes on a binder thread, so this handler's looper is where the reports are
     * handled.
     */
    public RadioInfoControllerImpl(Context context, Handler handler) {
        this.handler = handler;
        this.telephonyExt = OplusTelephonyManager2.getInstance(context);
    }

    private static void log(String message) {
        Log.d("RadioInfoController", message);
    }

    /** The slot of a subscription; the selected slot when the subscription has none. */
    private int toSlotId(int subId) {
        int slot = SubscriptionManager.getPhoneId(subId);
        return SubscriptionManager.isValidPhoneId(slot) ? slot : slotId;
    }

    private void queryRadioInfo(int subId, Handler target) {
        int slot = toSlotId(subId);
        log("queryRadioInfo subId:" + subId + ",slot:" + slot);
        // The answer returns through the callback as 1014 on the constructor's handler, not on
        // target.
        telephonyExt.requestForTelephonyEvent(slot, EVENT_GET_SA_NSA_MODE, null);
        // The NR state goes out after the serving cell and before the NR cell, so that the NR
        // values find the state that decides whether they show.
        EngineerStsManager sts = EngineerStsManager.getInstanceBySubId(subId);
        // Slot 0 replies as 1003 and any other slot as 1004. The NR cell follows the same rule
        // with 1023 and 1024.
        sts.getServingCellInfo(target.obtainMessage(slot == 0 ? 1003 : 1004));
        target.sendEmptyMessage(1020);
        sts.getNrServingCellInfo(target.obtainMessage(slot == 0 ? 1023 : 1024));
    }

    @Override
    public void registerListener(Handler target) {
        // Reports go to the constructor's handler; target plays no part.
        telephonyExt.registerCallback(RadioInfoControllerImpl.class.getPackageName(), callback);
    }

    @Override
    public void unregisterListener(Handler target) {
        handler.removeCallbacks(monitor);
        telephonyExt.unregisterCallback(callback);
    }

    @Override
    public void sendKeyByte(int subId, byte keyByte, Handler target) {
        Bundle data = new Bundle();
        data.putByte("mode", keyByte);
        telephonyExt.requestForTelephonyEvent(toSlotId(subId), EVENT_SET_SA_NSA_MODE, data);
    }

    @Override
    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    @Override
    public void startMonitor(int subId, Handler target) {
        // Removing the pending round first keeps a single loop running when startMonitor is called
        // again.
        handler.removeCallbacks(monitor);
        monitorSubId = subId;
        monitorHandler = target;
        // The first round runs at once; the next one runs MONITOR_INTERVAL later.
        queryRadioInfo(subId, target);
        handler.postDelayed(monitor, MONITOR_INTERVAL);
    }

    @Override
    public void stopMonitor(int subId, Handler target) {
        handler.removeCallbacks(monitor);
    }

    @Override
    public void release() {
        handler.removeCallbacks(monitor);
        telephonyExt.unregisterCallback(callback);
    }
}
