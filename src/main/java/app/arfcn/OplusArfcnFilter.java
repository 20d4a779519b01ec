/*
 * Sends an ARFCN filter to the modem as an OEM telephony event and shows the modem's answer as a
 * toast. The constructor registers telephonyCallback with the shared OplusTelephonyManager2.
 * setFilterArfcn then sends event 5007 carrying one ARFCN per slot, and the callback handles
 * reports with that same event id. clearFilter only unregisters the callback, after which no
 * results are shown.
 */
package app.arfcn;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.IOplusTelephonyExtCallback;

import app.engineer.telephony.OplusTelephonyManager2;

public class OplusArfcnFilter implements ArfcnFilter {

    /**
     * Value placed in the ARFCN field of whichever slot is not being set.
     */
    private static final int DEFAULT_ARFCN = 65535;
    /**
     * Event id used both for the request and to recognise its report in the callback.
     */
    private static final int MSG_HIDL_OP_SET_FILTERARFCN = 5007;

    private Context context;
    private OplusTelephonyManager2 telephony;

    public OplusArfcnFilter(Context context) {
        this.context = context;
        telephony = OplusTelephonyManager2.getInstance(context);
        // Registering here means reports for requests sent by this instance reach
        // telephonyCallback.
        telephony.registerCallback(OplusArfcnFilter.class.getPackageName(), telephonyCallback);
    }

    private void log(String msg){
        Log.d("OplusFilterCsfbArfcn", msg);
    }

    @Override
    public void clearFilter() {
        telephony.unregisterCallback(telephonyCallback);
    }

    @Override
    public void setFilterArfcn(int subId, short arfcn, Message result) {
        int slotId = SubscriptionManager.getPhoneId(subId);
        log("setFilterArfcn slotId:" + slotId + ",arfcn:" + arfcn);
        int arfcn1 = DEFAULT_ARFCN;
        int arfcn2 = DEFAULT_ARFCN;

        // Only the requested slot gets the ARFCN; the other keeps the default
        switch (slotId) {
            case 0:
                arfcn1 = arfcn;
                break;
            case 1:
                arfcn2 = arfcn;
                break;
            // Any other slot, such as an invalid phone id, leaves both fields at 65535, and the
            // request is still sent to that slot.
            default:
                break;
        }

        Bundle s = new Bundle();
        s.putInt("arfcn1", arfcn1);
        s.putInt("arfcn2", arfcn2);
        // arg1 0 marks a set request. The report's arg1 picks between the "Set" and "Clean"
        // wording.
        s.putInt("arg1", 0);
        telephony.requestForTelephonyEvent(slotId, MSG_HIDL_OP_SET_FILTERARFCN, s);
    }

    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            // A report on a binder thread is handed to the main thread, where the toast can show.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The reposted call runs this same method again on the main thread, where the
                // check passes.
                new Handler(Looper.getMainLooper()).post(() -> onTelephonyEventReport(slotId, eventId, data));
                return;
            }
            log("onTelephonyEventReport slotId:" + slotId + ",eventId:" + eventId + ",data:" + data);
            if (data == null) {
                return;
            }
            switch (eventId) {
                case MSG_HIDL_OP_SET_FILTERARFCN: {
                    int[] result = data.getIntArray("result");
                    boolean exception = data.getBoolean("exception");
                    int arg1 = data.getInt("arg1");
                    log("onTelephonyEventReport oemMsg:" + (result != null ? result.length : "") + ",arg1:" + arg1 + ",hasException:" + exception);
                    String action = arg1 == 0 ? "Set Arfcn" : "Clean Arfcn";
                    // An exception flag, a missing array or an empty array all count as failure.
                    // Otherwise a result[0] of 0 is success and any other code is failure.
                    if(exception || result == null  || result.length <= 0) {
                        Toast.makeText(context, action + " Fail And Exception!", Toast.LENGTH_SHORT).show();
                    } else {
                        int returnCode = result[0];
                        Context context = OplusArfcnFilter.this.context;
                        Toast.makeText(context, action + (returnCode == 0 ? " Success!" : " Fail!"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    log(" callback onTelephonyEventReport invalid event id!");
                    break;
            }
        }
    };
}
