// Stand-in for the vendor telephony extension service; not the real one.
package standin;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.internal.telephony.IOplusTelephonyExt;
import com.android.internal.telephony.IOplusTelephonyExtCallback;

import java.util.ArrayList;

/** The "oplus_telephony_ext" service: each call goes to the modem in use. */
class TelephonyExtService extends IOplusTelephonyExt.Stub {
    private static final int EVENT_SET_VONR = 4012;
    private static final int EVENT_GET_VONR = 4013;

    /**
     * Takes VoNR requests ("phoneId", "enabled", and the caller's "what") and answers the replyTo
     * Messenger with that what, "isSuccess" and the slot's VoNR "status".
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle req = msg.getData();
            String key = "vonr:" + req.getInt("phoneId");
            boolean known = msg.what == EVENT_SET_VONR || msg.what == EVENT_GET_VONR;
            if (msg.what == EVENT_SET_VONR) {
                modem().put(key, req.getBoolean("enabled"));
            }
            Bundle data = new Bundle();
            data.putBoolean("isSuccess", known);
            data.putBoolean("status", modem().get(key, false));
            Message reply = Message.obtain(null, req.getInt("what"));
            reply.setData(data);
            try {
                if (msg.replyTo != null) {
                    msg.replyTo.send(reply);
                }
            } catch (RemoteException e) {
                // The caller is gone.
            }
        }
    });

    private static StandInModem modem() {
        return StandInModem.get();
    }

    @Override
    public void registerCallback(String pkgName, IOplusTelephonyExtCallback callback) {
        modem().addCallback(callback);
    }

    @Override
    public void unRegisterCallback(IOplusTelephonyExtCallback callback) {
        modem().removeCallback(callback);
    }

    @Override
    public Bundle requestForTelephonyEvent(int slotId, int eventId, Bundle data) {
        return modem().request(slotId, eventId, data);
    }

    @Override
    public IBinder getRemoteMessenger() {
        return messenger.getBinder();
    }

    @Override
    public void setNrModeChangedAllow(boolean allow) {
        modem().put("nrModeChangedAllow", allow);
    }

    @Override
    public boolean getNrModeChangedAllow() {
        return modem().get("nrModeChangedAllow", true);
    }

    /** The NR mode changes seen so far, as paired "times" and "events": none without a network. */
    @Override
    public Bundle getNrModeChangedEvent() {
        Bundle events = new Bundle();
        events.putStringArrayList("times", new ArrayList<>());
        events.putStringArrayList("events", new ArrayList<>());
        return events;
    }

    @Override
    public void setSupSlotSaSupport(boolean enable) {
        modem().put("supSlotSa", enable);
    }

    @Override
    public boolean getSupSlotSaSupport() {
        return modem().get("supSlotSa", false);
    }

    @Override
    public boolean canSupSlotSaSupport() {
        return true;
    }

    /** The card type held for the slot; 0 while no card is known. */
    @Override
    public int getCardType(int phoneId) {
        return modem().get("cardType:" + phoneId, 0);
    }
}
