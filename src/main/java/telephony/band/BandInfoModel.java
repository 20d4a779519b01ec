/*
 * Supplies band data and commands in one of two ways, chosen once by the STS feature flag. One way
 * sends telephony-extension events, whose results come back later in the registered callback. The
 * other calls the per-subscription EngineerStsManager directly with the caller's Message. The
 * callback turns successful event reports into messages on the handler given to the constructor,
 * and unregister() detaches it again.
 */
package telephony.band;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.android.internal.telephony.IOplusTelephonyExtCallback;

import util.SystemPropertyUtil;
import util.FeatureFlags;

import app.engineer.telephony.EngineerStsManager;
import app.engineer.telephony.OplusTelephonyManager2;

public class BandInfoModel implements BandInfoSource {

    /**
     * Read once when the class loads, so every instance takes the same path.
     */
    private static final boolean stsSupported = FeatureFlags.isStsInterfaceSupported();
    /**
     * Handles event reports from the extension. Null data does nothing, an unknown event id is
     * logged and dropped, and a report whose "exception" boolean is true sends no message. Each
     * successful report gets a bundle with result 0; events 5002 and 5003 also carry the reported
     * int array under keyIntArray.
     */
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            log("onTelephonyEventReport slotId:" + slotId + ",eventId:" + eventId + ",data:" + data);
            if (data != null) {
                boolean hasException = data.getBoolean("exception");
                Message message;
                Bundle bundle = null;
                // successful events are forwarded to the handler with their result
                switch (eventId) {
                    // Reply to setBandMode: it maps to handler message 1001, which carries only
                    // result 0.
                    case 5001: {
                        log("onTelephonyEventReport hasException:" + hasException);
                        if (!hasException) {
                            bundle = new Bundle();
                            bundle.putInt("result", 0);
                            message = handler.obtainMessage(1001);
                        } else {
                            message = null;
                        }
                        break;
                    }
                    // Maps to message 1002; if the report has no array, null is put under
                    // keyIntArray.
                    case 5002: {
                        int[] result = data.getIntArray("result");
                        log("onTelephonyEventReport band:" + (result != null ? result.length : ""));
                        if (!hasException) {
                            bundle = new Bundle();
                            bundle.putInt("result", 0);
                            bundle.putIntArray("keyIntArray", result);
                            message = handler.obtainMessage(1002);
                        } else  {
                            message = null;
                        }
                        break;
                    }
                    // Reply to queryAllBands on the STS path: it maps to message 1000 with the
                    // band array.
                    case 5003: {
                        int[] result = data.getIntArray("result");
                        log("onTelephonyEventReport bands:" + (result != null ? result.length : ""));
                        if (!hasException) {
                            bundle =new Bundle();
                            bundle.putInt("result", 0);
                            bundle.putIntArray("keyIntArray", result);
                            message = handler.obtainMessage(1000);
                        } else  {
                            message = null;
                        }
                        break;
                    }
                    default:
                        log(" callback onTelephonyEventReport invalid event id!");
                        return;
                }
                // Both are set together only on the success path, so this check skips exactly the
                // exception reports.
                if (message != null && bundle != null) {
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }
    };
    private Handler handler;
    private OplusTelephonyManager2 telephonyExt;


    /**
     * handler is stored before registerCallback because the callback reads it whenever an event
     * arrives.
     */
    public BandInfoModel(Context ctx, Handler handler) {
        this.handler = handler;
        telephonyExt = OplusTelephonyManager2.getInstance(ctx);
        telephonyExt.registerCallback(BandInfoModel.class.getPackageName(), telephonyCallback);
    }

    private void log(String msg) {
        Log.d("BandInfoModel", msg);
    }

    @Override
    public void unregister() {
        telephonyExt.unregisterCallback(telephonyCallback);
    }

    @Override
    public void setBandMode(int subId, int mode, Message msg) {
        if (stsSupported) {
            // The extension request is addressed by slot, so the subscription id is first turned
            // into its phone index.
            int slotId = SubscriptionManager.getPhoneId(subId);
            log("setBandMode slotId:" + slotId + ",bandMode:" + mode);
            Bundle callbackData = new Bundle();
            callbackData.putInt("bandMode", mode);
            telephonyExt.requestForTelephonyEvent(slotId, 5001, callbackData);
        } else {
            EngineerStsManager.getInstanceBySubId(subId).setBandMode(mode, msg);
        }
    }

    @Override
    public void queryBands(int subId, Message msg) {
        EngineerStsManager.getInstanceBySubId(subId).resetModem(msg);
    }

    @Override
    public void setBandList(int subId, int bandList, Message msg) {
        EngineerStsManager engineerStsManager = EngineerStsManager.getInstanceBySubId(subId);
        engineerStsManager.getBandPrefer(bandList, msg);
    }

    @Override
    public void queryAllBands(Message msg) {
        if (stsSupported) {
            telephonyExt.requestForTelephonyEvent(0, 5003, null);
        } else {
            EngineerStsManager.getInstanceBySubId(-1).getAvailableBandModes(msg);
        }
    }

    @Override
    public void queryBandConfig(Message msg) {
        EngineerStsManager.getInstanceBySubId(-1).restoreNvBackupAllowed(msg);
    }

    @Override
    public void sendRequest(int subId, int requestId, byte[] rawData, Message msg) {
        EngineerStsManager engineerStsManager = EngineerStsManager.getInstanceBySubId(subId);
        engineerStsManager.setBandPrefer(requestId, rawData, msg);
    }

    @Override
    public void sendCommand(byte command, Message msg) {
        EngineerStsManager.getInstanceBySubId(-1).setNvRestoreState(command, msg);
    }
}
