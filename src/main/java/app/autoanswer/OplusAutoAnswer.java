package app.autoanswer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.engineer.telephony.OplusTelephonyManager2;

import autoanswerapi.AutoAnswerService;

/**
 * Auto answer through the telephony extension service, which answers in the returned Bundle: a
 * query goes to the handler as what 1002 with the state in obj, a set as what 1001 with "result"
 * 0 when the service took it.
 */
public class OplusAutoAnswer implements AutoAnswerService {
    private static final int EVENT_GET_AUTO_ANSWER = 4010;
    private static final int EVENT_SET_AUTO_ANSWER = 4011;
    /** Auto answer is one setting of the device; it is asked of the first slot. */
    private static final int SLOT = 0;

    private final OplusTelephonyManager2 telephony;

    public OplusAutoAnswer(Context context) {
        telephony = OplusTelephonyManager2.getInstance(context);
    }

    /** Without an answer from the service, no message is sent. */
    @Override
    public void queryAutoAnswer(Handler handler) {
        // A synchronous call: the answer comes back in the returned Bundle.
        Bundle reply = telephony.requestForTelephonyEvent(SLOT, EVENT_GET_AUTO_ANSWER, new Bundle());
        if (reply == null) {
            Log.d("OplusAutoAnswer", "queryAutoAnswer: no answer");
            return;
        }
        // obj is a boxed Boolean. A reply without "enabled" reads as false.
        handler.obtainMessage(1002, reply.getBoolean("enabled")).sendToTarget();
    }

    @Override
    public void setAutoAnswer(boolean enabled, Handler handler) {
        Bundle request = new Bundle();
        request.putBoolean("enabled", enabled);
        Bundle reply = telephony.requestForTelephonyEvent(SLOT, EVENT_SET_AUTO_ANSWER, request);
        Bundle data = new Bundle();
        data.putInt("result", reply != null && reply.getBoolean("result") ? 0 : 2);
        Message msg = handler.obtainMessage(1001);
        msg.setData(data);
        msg.sendToTarget();
    }
}
