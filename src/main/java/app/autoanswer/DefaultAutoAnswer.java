package app.autoanswer;

import android.os.Handler;
import android.telephony.SubscriptionManager;

import app.engineer.telephony.EngineerStsManager;

import autoanswerapi.AutoAnswerService;

/**
 * Auto answer through the STS interface: the modem of the default subscription answers a query
 * with what 1000 and a set with what 1001, each with "result" (and "keyBoolean") in its data.
 */
public class DefaultAutoAnswer implements AutoAnswerService {

    /**
     * Looked up on each call, so a change of the default subscription is followed.
     */
    private static EngineerStsManager manager() {
        return EngineerStsManager.getInstanceBySubId(SubscriptionManager.getDefaultSubscriptionId());
    }

    @Override
    public void queryAutoAnswer(Handler handler) {
        manager().getAutoAnswerStatus(handler.obtainMessage(1000));
    }

    @Override
    public void setAutoAnswer(boolean enabled, Handler handler) {
        manager().setAutoAnswerStatus(enabled, handler.obtainMessage(1001));
    }
}
