/*
 * Opens a channel through ChannelSpec, tracks whether it is ready, and fetches a status byte array
 * over it. The callback's on and off events set the shared ready flag and broadcast TRUE or FALSE
 * to every handler added through registerForAdjust. getAdjustStatus queries the channel only while
 * ready, except in debug mode, which uses a fixed command and a reflection helper instead.
 */
package telephony.carrier;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Registrant;
import android.os.RegistrantList;
import android.util.Log;

import com.oplus.engineernetwork.rf.nvbackupui.CalibrateStatusActivity;

import app.engineer.telephony.OplusTelephonyReflect;
import util.SystemPropertyUtil;

import java.io.IOException;
import java.util.Arrays;

public class AdjustStatusRequester {
    private RegistrantList registrants;
    private boolean ready;
    private Object handle;
    /**
     * Read once at class load, so later changes to the debug property have no effect on this
     * class.
     */
    private static final boolean debugMode = SystemPropertyUtil.isDebugEnabled();

    public AdjustStatusRequester(Context context) {
        // Field initializers run before the constructor body, so callback is already set when
        // passed here.
        handle = ChannelSpec.open(context, callback);
        registrants = new RegistrantList();
    }

    public void release() {
        ChannelSpec.close(handle);
    }

    public byte[] getAdjustStatus() {
        if (debugMode) {
            CalibrateStatusActivity.sendAtCommand(new String[]{"AT+EMCFC=10,1,0,9952", "+EMCFC:"}, "rat_check");
            return OplusTelephonyReflect.getCalibrationStatus();
        }
        try {
            // Null is returned when not ready, when the request throws IOException, or when the
            // channel replies with null.
            if (ready) {
                byte[] adjStatus = ChannelSpec.request(handle, 6860);
                if (adjStatus != null) {
                    Log.i("ExternFunction", "status = " + Arrays.toString(adjStatus));
                }
                return adjStatus;
            } else {
                Log.i("ExternFunction", "getAdjustStatus not ready");
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void registerForAdjust(Handler h, int what, Object obj) {
        Registrant r = new Registrant(h, what, obj);
        registrants.add(r);
        // A handler added after the channel became ready, or in debug mode, gets TRUE immediately
        // because it missed the earlier broadcast.
        if (ready || debugMode) {
            r.notifyRegistrant(new AsyncResult(null, Boolean.TRUE, null));
        }
    }

    public void unregisterForAdjust(Handler h) {
        registrants.remove(h);
    }

    private AdjustCallback callback = new AdjustCallback() {
        @Override
        public void onAdjustOff() {
            ready = false;
            AsyncResult ar = new AsyncResult(null, Boolean.FALSE, null);
            registrants.notifyRegistrants(ar);
            handle = null;
        }

        @Override
        public void onAdjustOn() {
            ready = true;
            AsyncResult ar = new AsyncResult(null, Boolean.TRUE, null);
            registrants.notifyRegistrants(ar);
        }
    };
}
