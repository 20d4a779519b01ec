/*
 * Fetches cell info through the Oplus telephony extension and posts it to Handlers as LteCaInfo
 * messages. Building the object registers telephonyCallback, which later pushes matching reports
 * to the constructor's handler. registerCaInfo instead makes one direct request and posts the
 * result to the handler it is given. unregisterCallback removes the callback registration.
 */
package ca.dorraro;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;

import app.engineer.telephony.OplusTelephonyManager2;
import com.android.internal.telephony.IOplusTelephonyExtCallback;
import com.oplus.telephony.LteCaInfo;

public class OplusCaStatusModel implements CaStatusSource {

    private Context context;
    private OplusTelephonyManager2 telephonyExt;
    private Handler handler;

    /**
     * Called through the binder Stub. It acts only on event type 2006 for the slot of the default
     * data subscription, and posts to the constructor's handler with what fixed at 1000 instead of
     * a value chosen by a caller.
     */
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {

        @Override
        public void onTelephonyEventReport(int slotId, int evenType, Bundle data) {
            logDebug("callback onTelephonyEventReport slotId:" + slotId + ",eventId:" + evenType + ",data:" + data);
            if (evenType == 2006) {
                if (slotId == SubscriptionManager.getPhoneId(SubscriptionManager.getDefaultDataSubscriptionId())) {
                    int[] setMsg = data.getIntArray("result");
                    boolean exception = data.getBoolean("exception");
                    logDebug("onTelephonyEventReport setMsg:" + (setMsg != null ? setMsg.length : "") + ",hasException:" + exception);
                    // A report flagged as an exception, or one with no result array, is logged and
                    // dropped, so no message is sent.
                    if (!exception && setMsg != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("result", 0);
                        LteCaInfo info = new LteCaInfo(setMsg, setMsg.length);
                        Message msg = handler.obtainMessage(1000, info);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        return;
                    }
                    logDebug("onTelephonyEventReport not supposed to reach or ca info is null here");
                    return;
                }
                return;
            }
            logDebug(" callback onTelephonyEventReport invalid event id!");
        }
    };

    /**
     * The callback is registered before the constructor returns, so each instance stays registered
     * until unregisterCallback is called.
     */
    public OplusCaStatusModel(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        telephonyExt = OplusTelephonyManager2.getInstance(context);
        telephonyExt.registerCallback(OplusCaStatusModel.class.getPackageName(), telephonyCallback);
    }

    private void logDebug(String message) {
        Log.d("OplusCaStatusModel", message);
    }

    @Override
    public void unregisterCallback() {
        telephonyExt.unregisterCallback(telephonyCallback);
    }

    @Override
    public void registerCaInfo(int subId, Handler handler, int message) {
        int caInfo = SubscriptionManager.getPhoneId(subId);
        OplusTelephonyManager2 telephonyManager = telephonyExt;
        // The result is read straight from the Bundle this request returns, on the caller's
        // thread.
        Bundle rr = telephonyManager.requestForTelephonyEvent(caInfo, 2010, null);

        int[] info = null;
        // If the request returns null, getIntArray throws, the catch leaves info null, and no
        // message is posted.
        try {
            info = rr.getIntArray("result");
        } catch (Exception e) {
            logDebug("registerLteCaInfoChanged exception e:" + e.toString());
        }
        if (info != null) {
            Bundle data = new Bundle();
            data.putInt("result", 0);
            LteCaInfo caInfo2 = new LteCaInfo(info, info.length);
            Message msg = handler.obtainMessage(message, caInfo2);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void unregisterCaInfo(int subId, Handler handler) {
        // 未实现取消监听
    }
}
