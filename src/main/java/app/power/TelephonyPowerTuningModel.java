/*
 * Sends power tuning requests through the telephony extension manager and turns its asynchronous
 * event reports into callbacks. The constructor registers telephonyCallback under this class's
 * package name, so unregister must be called to detach it. Each request maps the subscription id
 * to a phone index, then sends either a Bundle with event 5005 for band power or an AT command
 * with event 1001. onTelephonyEventReport maps event 5001 to onBandSet and routes event 5005 by
 * its module string.
 */
package app.power;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SubscriptionManager;

import com.android.internal.telephony.IOplusTelephonyExtCallback;

import app.engineer.telephony.OplusTelephonyManager2;

/**
 * Power Tuning model implementation using the telephony extension interface to
 * set/get parameters
 * Set command and result callback will be handle asynchronously
 */
public class TelephonyPowerTuningModel implements PowerTuningController {

    private PowerTuningCallback listener;
    private OplusTelephonyManager2 telephonyManager;

    public TelephonyPowerTuningModel(Context context, PowerTuningCallback listener) {
        this.listener = listener;
        telephonyManager = OplusTelephonyManager2.getInstance(context);
        // telephonyCallback is set by a field initializer, so it is already assigned when this
        // line runs; moving that assignment later would pass null here.
        telephonyManager.registerCallback(TelephonyPowerTuningModel.class.getPackageName(),
                telephonyCallback);
    }

    private void log(String text) {
        android.util.Log.d("OplusPowerTuningModel", text);
    }

    /**
     * Packs the command as count plus string0 to stringN-1. For example, {"AT+ETXANT=1,2,3,,4",
     * "+ETXANT:"} gives count 2 with both strings. An empty array throws at command[0] before
     * anything is sent.
     */
    private void sendAtCommand(int subId, String[] command, int timeoutSecs) {
        log("sendAtCommand slotId:" + subId + ",cmd:" + command[0]);
        Bundle bundle = new Bundle();
        bundle.putInt("count", command.length);
        for (int i  = 0; i < command.length; i++) {
            bundle.putString("string" + i, command[i]);
        }
        telephonyManager.requestForTelephonyEvent(subId, 1001, bundle);
    }

    @Override
    public void unregister() {
        telephonyManager.unregisterCallback(telephonyCallback);
    }

    @Override
    public void getQuavofenBand(int subId, int bandtype) {
        subId = SubscriptionManager.getPhoneId(subId);
        log("setBandMode slotId:" + subId + ",band:" + bandtype);
        Bundle bundle = new Bundle();
        // status carries the band and num is fixed at 1; the module string is what
        // onTelephonyEventReport routes the report on.
        bundle.putInt("status", bandtype);
        bundle.putInt("num", 1);
        bundle.putString("module", "get_quavofen");
        telephonyManager.requestForTelephonyEvent(subId, 5005, bundle);
    }

    @Override
    public void setQuavofenBand(int subId, int bandtype, int pcl, int pwr) {
        subId = SubscriptionManager.getPhoneId(subId);
        log("setBandMode slotId:" + subId + ",band:" + bandtype + ",pcl:" + pcl);
        Bundle bundle = new Bundle();
        bundle.putInt("status", bandtype);
        // num carries pcl here; pwr is not sent, and a set_quavofen report always calls back with
        // operation 0.
        bundle.putInt("num", pcl);
        bundle.putString("module", "set_quavofen");
        telephonyManager.requestForTelephonyEvent(subId, 5005, bundle);
    }

    //format request command
    @Override
    public void setTasForceIdxByRat(int subId, int wcdma2100, int wcdma900, int wcdma850, int lte) {
        subId = SubscriptionManager.getPhoneId(subId);
        log("setTasForceIdxByRat slotId:" + subId);
        // wcdma2100 1, wcdma900 2, wcdma850 3 and lte 4 build AT+ETXANT=1,2,3,,4, keeping an empty
        // field before lte.
        String[] cmd = new String[]{"AT+ETXANT=" + wcdma2100 + "," + wcdma900 + "," + wcdma850 + ",," + lte,
                "+ETXANT:"};
        sendAtCommand(subId, cmd, -1);
    }

    @Override
    public void setMaxTxPower(int subId, int wcdma, int lte, int type) {
        subId = SubscriptionManager.getPhoneId(subId);
        log("setMaxTxPower slotId:" + subId);
        // The order is wcdma, type, lte: wcdma 20, type 0 and lte 23 build AT+EMAXPWR=20,0,23.
        String[] cmd = new String[]{"AT+EMAXPWR=" + wcdma + "," + type + "," + lte,
                "+ETXANT:"};
        sendAtCommand(subId, cmd, -1);
    }

    /**
     * When the manager calls this binder stub from another process, it runs on a binder thread,
     * and the listener calls made from it run there too.
     */
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        /**
         * Called when the telephony event changes
         */
        @Override
        public void onTelephonyEventReport(int phoneId, int eventId, Bundle data) {
            log("onTelephonyEventReport slotId:" + phoneId + ",eventId:" + eventId + ",data:" + data);
            // A null data Bundle is only logged above; no callback fires.
            if (data != null) {
                switch (eventId) {
                    case 5001:
                        boolean hasException = data.getBoolean("exception");
                        log("onTelephonyEventReport hasException:" + hasException);
                        Bundle rstBundle = new Bundle();
                        // getBoolean returns false for a missing key, so only a present true flag
                        // yields result -1.
                        rstBundle.putInt("result", hasException ? -1 : 0);
                        listener.onBandSet(rstBundle);
                        break;
                    case 5005:
                        int[] quavofenSetResult = data.getIntArray("result");
                        String module = data.getString("module");
                        log("onTelephonyEventReport setGpioMsg:" + (quavofenSetResult != null ? (Object) quavofenSetResult.length : "")
                                + ",module:" + module);
                        if ("set_quavofen".equals(module)) {
                            //set quavofen result only
                            Bundle bundle = new Bundle();
                            // result is always 0 here; the report's int array is not examined.
                            bundle.putInt("result", 0);
                            listener.onQuavofenPowerSet(bundle, 0);
                        } else if ("get_quavofen".equals(module)) {
                            //get quavofen result only
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 0);
                            // The array is null when the report lacks a result entry, and it is
                            // passed on as is.
                            bundle.putIntArray("keyIntArray", quavofenSetResult);
                            listener.onQuavofenPowerGet(bundle);
                        } else if ("bypass_sarback".equals(module)) {
                            //sar back result only
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 0);
                            // Operation 1 marks the SAR back result; any other module value fires
                            // no callback.
                            listener.onQuavofenPowerSet(bundle, 1);
                        }
                        break;
                    default:
                        log("callback onTelephonyEventReport invalid event id!");
                        break;
                }
            }
        }
    };
}
