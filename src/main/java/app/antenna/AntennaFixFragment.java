package app.antenna;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.internal.telephony.IOplusTelephonyExtCallback;

import app.engineer.telephony.OplusTelephonyManager2;

/**
 * The CMCC OTA evaluation on MediaTek: the antenna is fixed by AT+ETXANT commands, one per
 * transmit path, and set back to automatic when the screen goes.
 */
public class AntennaFixFragment extends PowerSearchFragment {
    private static final int EVENT_AT_CMD = 1001;
    /** Antenna value of AT+ETXANT that gives the choice back to the modem. */
    private static final int ANT_AUTO = 255;

    private OplusTelephonyManager2 telephony;
    /** AT replies still awaited for the antenna fix; -1 while no fix is under way. */
    private int pendingReplies = -1;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** AT replies may come on a binder thread: they are handled on the main thread. */
    private final IOplusTelephonyExtCallback callback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            // Other events of the extension service reach the same callback and are ignored here.
            if (eventId != EVENT_AT_CMD || data == null) {
                return;
            }
            // A reply counts as good only when it has no exception and carries a result array.
            boolean ok = !data.getBoolean("exception") && data.getStringArray("result") != null;
            mainHandler.post(() -> onAtReply(ok));
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        telephony = OplusTelephonyManager2.getInstance(context);
        // Registered under the package name; it is unregistered in onDestroy.
        telephony.registerCallback(context.getPackageName(), callback);
    }

    /** Bottom is antenna 0 of AT+ETXANT, top antenna 1. */
    @Override
    void fixAntenna(int position) {
        // Set before the commands go out, so that no reply is missed: one reply is awaited for
        // each of the three paths that setTxAntenna sends.
        pendingReplies = 3;
        setTxAntenna(1, position == ANT_BOTTOM ? 0 : 1);
    }

    /**
     * Sends one command per transmit path 1 to 3, for example rf 1, path 2 and the bottom antenna
     * give "AT+ETXANT=1,2,0,,0". The "count" entry gives how many stringN entries follow.
     */
    private void setTxAntenna(int rf, int ant) {
        for (int path = 1; path <= 3; path++) {
            Bundle data = new Bundle();
            data.putInt("count", 2);
            data.putString("string0", "AT+ETXANT=" + rf + "," + path + "," + ant + ",,0");
            data.putString("string1", "+ETXANT:");
            telephony.requestForTelephonyEvent(0, EVENT_AT_CMD, data);
        }
    }

    /**
     * Replies that come while no fix is under way are dropped. The first failure ends the fix and
     * reports false once. Success is reported only after the third good reply.
     */
    private void onAtReply(boolean ok) {
        Log.d(TAG, "onAtReply " + ok + " pending:" + pendingReplies);
        if (pendingReplies <= 0) {
            return;
        }
        if (!ok) {
            pendingReplies = -1;
            onAntennaFixed(false);
        } else if (--pendingReplies == 0) {
            onAntennaFixed(true);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first, so that replies to the reset below are not counted toward a fix.
        pendingReplies = -1;
        setTxAntenna(0, ANT_AUTO);
        telephony.unregisterCallback(callback);
        super.onDestroy();
    }
}
