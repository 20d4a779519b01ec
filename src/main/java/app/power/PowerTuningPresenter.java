/*
 * Connects a listener to one of two power tuning models, picked once in the constructor. It uses
 * the STS model when the feature flag reports the STS interface, and otherwise the telephony
 * extension model. Each request maps its first argument through toSubscriptionId and passes the
 * rest to the model unchanged. The model reports back through this object's callback methods,
 * which relay to the listener.
 */
package app.power;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SubscriptionManager;

import app.telephony.SubscriptionUtils;
import util.FeatureFlags;

public class PowerTuningPresenter implements PowerTuningCallback {
    /**
     * Static, so the flag is read once when the class loads, and every presenter in the process
     * picks the same model.
     */
    private static final boolean supportsSts = FeatureFlags.isStsInterfaceSupported();
    private PowerTuningController model;
    private PowerTuningListener listener;

    public PowerTuningPresenter(Context context, PowerTuningListener listener) {
        log("PowerTuningPresenter mSupportSTSInterface:" + supportsSts);
        if (supportsSts) {
            this.model = new StsPowerTuningModel(this);
        } else {
            this.model = new TelephonyPowerTuningModel(context, this);
        }
        this.listener = listener;
    }

    private void log(String msg) {
        android.util.Log.d("PowerTuningPresenter", msg);
    }

    @Override
    public void onMaxTxPowerSet(Bundle bundle) {
        listener.onBandSet(bundle);
    }

    @Override
    public void onQuavofenPowerSet(Bundle bundle, int operation) {
        listener.onQuavofenPowerSet(bundle, operation);
    }

    @Override
    public void onBandSet(Bundle bundle) {
        listener.onMaxTxPowerSet(bundle);
    }

    @Override
    public void onQuavofenPowerGet(Bundle bundle) {
        listener.onQuavofenPowerGet(bundle);
    }

    public void getQuavofenBand(int subId, int a) {
        subId = toSubscriptionId(subId);
        model.getQuavofenBand(subId, a);
    }

    // Falls back to the default subscription when the lookup yields Integer.MAX_VALUE
    public int toSubscriptionId(int slotId) {
        // The argument is looked up as a slot index, even though the public request methods name
        // it subId.
        int subId = SubscriptionUtils.getSubscriptionId(slotId);
        if (subId == Integer.MAX_VALUE) {
            subId = SubscriptionManager.getDefaultSubscriptionId();
        }
        return subId;
    }

    public void unregisterCallback() {
        // Needed for the telephony model, which registered a callback when it was built; the STS
        // model does nothing here.
        model.unregister();
    }

    public void queryQuavofenBand(int subId, int a) {
        subId = toSubscriptionId(subId);
        model.getQuavofenBand(subId, a);
    }

    /**
     * In the STS model, pwr picks which result callback fires; the telephony model does not send
     * pwr at all.
     */
    public void setQuavofenBandWithPcl(int subId, int bandtype, int pcl, int pwr) {
        subId = toSubscriptionId(subId);
        model.setQuavofenBand(subId, bandtype, pcl, pwr);
    }

    public void setMaxTxPower(int subId, int wcdma, int lte, int type) {
        subId = toSubscriptionId(subId);
        model.setMaxTxPower(subId, wcdma, lte, type);
    }

    public void setTasForceIdxByRat(int subId, int wcdma2100, int wcdma900, int wcdma850, int lte) {
        subId = toSubscriptionId(subId);
        model.setTasForceIdxByRat(subId, wcdma2100, wcdma900, wcdma850, lte);
    }
}
