/*
 * Sends power tuning requests to the engineering STS manager and turns its replies into callbacks.
 * Each request obtains a Message from the handler with an event code, gets the manager for the
 * subscription id and hands the message over. When the reply is delivered, WeakHandler passes it
 * to handleMessage, which reads the message's data Bundle and calls the listener method for that
 * code. The codes are 1000 antenna index, 1001 max power, 1002 band power set, 1003 SAR back, 1004
 * band power get and 1005 band set.
 */
package app.power;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import app.engineer.telephony.EngineerStsManager;

/**
 * Power Tuning model implementation using STS interface
 * Handler is used for handle result
 */
public class StsPowerTuningModel implements PowerTuningController {
    private PowerTuningCallback listener;
    private WeakHandler handler;

    public StsPowerTuningModel(PowerTuningCallback listener) {
        this.listener = listener;
        // Handler's no-argument constructor binds to the current thread's Looper. The model must
        // therefore be built on a thread that has one, and replies are handled on that thread.
        handler = new WeakHandler(this);
    }

    /**
     * Holds the model only weakly; once that reference is cleared, delivered messages are dropped
     * without any callback.
     */
    public class WeakHandler extends Handler {
        private final WeakReference<StsPowerTuningModel> ownerRef;

        public WeakHandler(StsPowerTuningModel owner) {
            this.ownerRef = new WeakReference<StsPowerTuningModel>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            StsPowerTuningModel owner = ownerRef.get();
            if (owner != null) {
                owner.handleMessage(msg);
            }
        }
    }

    private void log(String text) {
        android.util.Log.d("PowerTuningModel", text);
    }

    private void handleMessage(Message msg) {
        log("handleMessage what:" + msg.what);
        switch (msg.what) {
            case 1000:
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                // getInt returns 0 when the key is absent, so a reply without a result is logged
                // as success; either way, no callback fires for this event.
                int result = bundle.getInt("result");
                if (result == 0) {
                    log("handleMessage EVENT_SET_ANTPOS_DONE success!");
                }
                return;
            case 1001:
                bundle = msg.getData();
                if (bundle == null) {
                    log("handleMessage bundle is null for set max tx power!");
                    return;
                }
                listener.onMaxTxPowerSet(bundle);
                return;
            case 1002:
                bundle = msg.getData();
                if (bundle == null) {
                    log("handleMessage bundle is null for set quavofen power!");
                    return;
                }
                // Operation 0 marks a plain band power set; 1003 below reports with operation 1
                // for the SAR back path.
                listener.onQuavofenPowerSet(bundle, 0);
                return;
            case 1003:
                bundle = msg.getData();
                if (bundle == null) {
                    log("handleMessage bundle is null for sar back power!");
                    return;
                }
                listener.onQuavofenPowerSet(bundle, 1);
                return;
            case 1004:
                bundle = msg.getData();
                if (bundle == null) {
                    log("handleMessage bundle is null for get quavofen power!");
                    return;
                }
                listener.onQuavofenPowerGet(bundle);
                return;
            case 1005:
                bundle = msg.getData();
                if (bundle == null) {
                    log("handleMessage bundle is null for set band!");
                    return;
                }
                // There is no return here, so control falls into default, which returns; the
                // effect is the same.
                listener.onBandSet(bundle);
            default:
                return;
        }
    }

    @Override
    public void unregister() {
        // Results arrive through the handler; nothing to unregister here.
    }

    @Override
    public void getQuavofenBand(int subId, int bandtype) {
        // The reply for 1004 reaches onQuavofenPowerGet carrying the manager's data Bundle.
        Message backMessage = handler.obtainMessage(1004);
        EngineerStsManager sts = EngineerStsManager.getInstanceBySubId(subId);
        sts.getGsmPclPwr(bandtype, backMessage);
    }

    @Override
    public void setQuavofenBand(int subId, int bandtype, int pcl, int pwr) {
        // pwr 0 is routed to the QUAVOFEN set callback and pwr 1 to the SAR-back callback. Any other
        // pwr leaves event at -1, and that message matches no case, so no callback fires.
        int event = -1;
        switch (pwr) {
            case 0:
                event = 1002;
                break;
            case 1:
                event = 1003;
                break;
        }
        EngineerStsManager sts = EngineerStsManager.getInstanceBySubId(subId);
        sts.setGsmPclPwr(bandtype, pcl, handler.obtainMessage(event));
    }

    @Override
    public void setTasForceIdxByRat(int subId, int wcdma2100, int wcdma900, int wcdma850, int lte) {
        // Event 1000 only logs, so the presenter never hears the outcome of this request.
        Message backMessage = handler.obtainMessage(1000);
        EngineerStsManager sts = EngineerStsManager.getInstanceBySubId(subId);
        sts.setTasForceIdxByRat(wcdma2100, wcdma900, wcdma850, lte, backMessage);
    }

    @Override
    public void setMaxTxPower(int subId, int wcdma, int lte, int type) {
        Message backMessage = handler.obtainMessage(1001);
        EngineerStsManager sts = EngineerStsManager.getInstanceBySubId(subId);
        sts.setMaxTxPower(wcdma, lte, type, backMessage);
    }
}
