package util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SubscriptionManager;

/**
 * Static helpers for posting to a handler and for the preferred network mode of a SIM slot.
 */
public final class EventState {

    /** Mode used when a list position is out of range: 33, NR/LTE/TDSCDMA/CDMA/EVDO/GSM/WCDMA. */
    private static final int DEFAULT_NETWORK_MODE = 33;

    private EventState() {
    }

    // --- Handler messages ---

    /** Sends what with obj to handler; does nothing when handler is null. */
    public static void sendMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /** Removes the queued what messages with obj (any obj when null) from handler, if any. */
    public static void removeMessages(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.removeMessages(what, obj);
        }
    }

    // --- Network mode ---

    /** The mode at position in values, or 33 (every RAT with NR) when position is out of range. */
    public static int getModeValue(int[] values, int position) {
        if (values == null || position < 0 || position >= values.length) {
            return DEFAULT_NETWORK_MODE;
        }
        return values[position];
    }

    /** The first position of mode in values, or 0 when it is absent. */
    public static int getModePosition(int[] values, int mode) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == mode) {
                    return i;
                }
            }
        }
        return 0;
    }

    /** The subscription id in slotId, or -1 when the slot has none. */
    public static int getSubId(int slotId) {
        return SubscriptionManager.getSubscriptionId(slotId);
    }

    /** True when persist.radio.multisim.config is dsds, dsda or tsts. */
    public static boolean isDualSim() {
        String config = SystemPropertyUtil.getMultiSimConfig();
        return "dsds".equals(config) || "dsda".equals(config) || "tsts".equals(config);
    }

    /**
     * Stores mode for the active subscription in slotId, in Settings.Global preferred_network_mode
     * and oplus_user_preferred_network_mode (oplus_customize_... when customize), each suffixed
     * with the sub id; does nothing for an empty slot.
     */
    public static void saveNetworkMode(Context context, int slotId, int mode, boolean customize) {
        int subId = getSubId(slotId);
        if (context == null) {
            return;
        }
        SubscriptionManager subscriptions = context.getSystemService(SubscriptionManager.class);
        if (!subscriptions.isActiveSubscriptionId(subId)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Settings.Global.putInt(resolver, "preferred_network_mode" + subId, mode);
        String userKey = customize
                ? "oplus_customize_user_preferred_network_mode"
                : "oplus_user_preferred_network_mode";
        Settings.Global.putInt(resolver, userKey + subId, mode);
    }
}
