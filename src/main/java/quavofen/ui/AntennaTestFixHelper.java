/*
 * Connects the fixed-antenna screens to the radio requester. Each request carries a Message from
 * this helper's main-looper handler, except sendAntennaRequest, whose Message the caller supplies,
 * so that reply goes to the caller. State replies are unpacked into QuavofenStateInfo and pushed
 * to the listener given at construction. The two SAR replies are only logged. Callers start with
 * the SAR requests and the antenna request, then call requestAntennaTest for each state read.
 */
package quavofen.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.oplus.telephony.RadioAsdivState;

import app.radio.info.QuavofenStateInfo;
import app.telephony.SubscriptionUtils;
import sar.RadioSarController;

/**
 * Used by the fixed-antenna test fragments: it reads the quavofen state, sets the antenna mode, and
 * issues the SAR requests.
 */
public class AntennaTestFixHelper {

    /**
     * A DefaultRadioRequester created in the constructor.
     */
    private RadioRequester requester;
    private AntennaInfoListener listener;
    /**
     * Replaced with a new controller on every startSarBackClose call.
     */
    private RadioSarController sarBackController;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            logDebug("handleMessage what:" + msg.what);
            switch (msg.what) {
                case EVENT_INIT_ANT_STATE: {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    // A non-zero result is dropped here, unlike in QuavofenSettingsHelper, so the
                    // listener hears only successful reads.
                    bundle.setClassLoader(QuavofenSettingsFragment.class.getClassLoader());
                    // This first read unparcels the bundle, which is why the class loader is set
                    // just before it.
                    int result = bundle.getInt("result");
                    if (result != 0) {
                        return;
                    }
                    handleQuavofenState(bundle);
                }
                break;
                case EVENT_GET_SARBACK_STATE_DONE: {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                       logDebug("handleMessage bundle is null!");
                        return;
                    }
                    int result = bundle.getInt("result");
                    // Bypass SAR reply: success is logged, failure is silent, and nothing else
                    // waits on it.
                    if (result == 0) {
                        logDebug("bypass sar success");
                    }
                }
                break;
                case EVENT_SET_SARBACK_CLOSE_DONE: {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    int result = bundle.getInt("result");
                    // Reply to the SAR back close request; it is logged either way and changes no
                    // state.
                    if (result == 0) {
                        logDebug("EVENT_SET_SARBACK_CLOSE_DONE :");
                    } else {
                        logDebug("EVENT_SET_SARBACK_CLOSE_DONE failure!:");
                    }
                }
                break;
            }
        }
    };

    public AntennaTestFixHelper(AntennaInfoListener listener) {
        requester = new DefaultRadioRequester();
        this.listener = listener;
    }

    private void logDebug(String msg) {
        Log.d("AntennaTestFixHelper", msg);
    }

    private void handleQuavofenState(Bundle bundle) {
        // keyObject carries the RadioAsdivState parcel; if it is absent, no callback is made.
        RadioAsdivState radioQuavofenState = bundle.getParcelable("keyObject");
        if (radioQuavofenState == null) {
            return;
        }
        // The three arrays and length are passed through unchanged.
        QuavofenStateInfo info = new QuavofenStateInfo(radioQuavofenState.rat, radioQuavofenState.sub,
                radioQuavofenState.position, radioQuavofenState.length);
        logDebug("updateQuavofenStates radioQuavofenState:" + info.toString());
        listener.onQuavofenState(info);
    }

    /**
     * The reply returns here as EVENT_INIT_ANT_STATE and reaches the listener only when result is
     * 0 and the parcel is present.
     */
    public void requestAntennaTest(int simIndex, int ratType) {
        int subId = getSubId(simIndex);
        Message msg = handler.obtainMessage(EVENT_INIT_ANT_STATE);
        requester.requestTxRxInfo(subId, ratType, msg);
    }

    public int getSubId(int simIndex) {
        int subid = SubscriptionUtils.getSubscriptionId(simIndex);
        // Integer.MAX_VALUE marks a slot with no subscription; the default subscription id is used
        // instead.
        if (subid == Integer.MAX_VALUE) {
            subid = SubscriptionManager.getDefaultSubscriptionId();
        }
        return subid;
    }

    /**
     * msg is handed to the requester untouched, so the reply lands on the caller's handler.
     */
    public void sendAntennaRequest(int simIndex, int type, int antPosValue, Message msg) {
        int subId = getSubId(simIndex);
        requester.setAntennaMode(subId, type, antPosValue, msg);
    }

    public void requestBypassSar(){
        Message message = handler.obtainMessage(EVENT_GET_SARBACK_STATE_DONE);
        // Always sends subscription 0 and method 1; no slot mapping is done here.
        requester.requestRadioInfo(0, 1, message);
    }

    public void startSarBackClose(){
        sarBackController = new RadioSarController();
        Message msgClose = handler.obtainMessage(EVENT_SET_SARBACK_CLOSE_DONE);
        // Passes state 1; the reply arrives as EVENT_SET_SARBACK_CLOSE_DONE.
        sarBackController.setSarBackState(1,msgClose);
    }

    /**
     * Ids need only be unique within this handler; the fragments reuse the same numbers on their
     * own handlers.
     */
    private static final int EVENT_BASE = 1000;
    private static final int EVENT_INIT_ANT_STATE = EVENT_BASE;
    private static final int EVENT_GET_SARBACK_STATE_DONE = EVENT_BASE + 1;
    private static final int EVENT_SET_SARBACK_CLOSE_DONE = EVENT_BASE + 2;
}
