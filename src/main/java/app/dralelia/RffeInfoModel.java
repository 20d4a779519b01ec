/*
 * Requests MIPI device detection from the modem as an OEM telephony event and passes the reported
 * array to a caller-supplied Handler. The constructor registers telephonyCallback with the shared
 * OplusTelephonyManager2. detectMipiDevice sends event 5011 for the subscription's slot. The
 * callback turns the matching report into a message with what 1000 on the handler. clearDetection
 * unregisters the callback.
 */
package app.dralelia;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.android.internal.telephony.IOplusTelephonyExtCallback;

import app.engineer.telephony.OplusTelephonyManager2;

public class RffeInfoModel implements RffeInfoProvider {

    /**
     * Event id used for the request and to match its report.
     */
    private static final int MSG_HIDL_OP_DETECT_MIPI_DEVICE = 5011;

    private OplusTelephonyManager2 telephony;
    /**
     * Receives every detection report; the caller supplies it at construction.
     */
    private Handler handler;

    public RffeInfoModel(Context context, Handler handler) {
        this.handler = handler;
        this.telephony = OplusTelephonyManager2.getInstance(context);
        this.telephony.registerCallback(RffeInfoModel.class.getPackageName(), telephonyCallback);
    }

    private void log(String msg){
        Log.d("OplusRffeInfoModel", msg);
    }

    @Override
    public void clearDetection() {
        telephony.unregisterCallback(telephonyCallback);
    }

    @Override
    public void detectMipiDevice(int subId, Message result) {
        int slotId = SubscriptionManager.getPhoneId(subId);
        log("detectMipiDevice slotId:" + slotId);
        final Bundle s = new Bundle();
        // rfTech is fixed at 0 in every request.
        s.putInt("rfTech", 0);
        telephony.requestForTelephonyEvent(slotId, MSG_HIDL_OP_DETECT_MIPI_DEVICE, s);
    }

    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            log("onTelephonyEventReport slotId:" + slotId + ",eventId:" + eventId + ",data:" + data);
            if (data == null) {
                return;
            }
            switch (eventId) {
                case MSG_HIDL_OP_DETECT_MIPI_DEVICE: {
                    int[] result = data.getIntArray("result");
                    log("onTelephonyEventReport oemMsg:" + (result != null ? result.length : ""));
                    Bundle bundle = new Bundle();
                    // The forwarded "result" key is always 0. Only keyIntArray carries the modem's
                    // values, and it is null when the report had no array.
                    bundle.putInt("result", 0);
                    bundle.putIntArray("keyIntArray", result);
                    Message msg1 = handler.obtainMessage(1000);
                    msg1.setData(bundle);
                    handler.sendMessage(msg1);
                    break;
                }
                default:
                    log(" callback onTelephonyEventReport invalid event id!");
                    break;
            }
        }
    };
}
