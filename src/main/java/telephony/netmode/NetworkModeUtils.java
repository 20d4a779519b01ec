/*
 * Static helpers for array lookups, subscription ids and storing preferred network modes.
 * savePrefNetworkInDb chains the two writers, which each check context, slot validity and an
 * active first subscription before writing a Settings.Global integer keyed by subscription id.
 */
package telephony.netmode;

import android.content.Context;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.util.Log;

import util.SystemPropertyUtil;

public class NetworkModeUtils {
    private static final String simMode = SystemPropertyUtil.getMultiSimConfig();

    /**
     * An out-of-range index gives 33 instead of throwing; index 5 on a three-element array returns
     * 33.
     */
    public static int getElementOrDefault(int[] array, int index) {
        if (index < 0 || index >= array.length) {
            return 33;
        }

        return array[index];
    }

    /**
     * Gives the first matching index, or 0 when nothing matches, the same result as a match at
     * position 0.
     */
    public static int indexOf(int[] array, int targetValue) {
        int index = 0;

        for (int i = 0; i < array.length; i++) {
            if (array[i] == targetValue) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Uses only the first subscription id for the phone, or -1 when none comes back.
     */
    public static int getSubId(int phoneId) {
        int[] sub = SubscriptionManager.getSubId(phoneId);
        if (sub == null || sub.length < 1) {
            return -1;
        }
        return sub[0];
    }

    public static boolean isMultiSimMode() {
        return (simMode != null) &&
                (simMode.equals("dsds")
                        || simMode.equals("dsda")
                        || simMode.equals("tsts"));
    }

    private static void log(String s) {
        Log.d("NetworkModeSetUtils", s);
    }

    public static void saveUserPrefNetworkInDb(Context context, int slotId, int nwModeInIntDb, boolean customize) {
        if (context == null) {
            log("saveOplusUserPrefNetworkInDb context is null, return!");
            return;
        }

        if (!SubscriptionManager.isValidSlotIndex(slotId)) {
            log("saveOplusUserPrefNetworkInDb slot is invalid, return!");
            return;
        }

        String dbStr = customize ? "oplus_customize_user_preferred_network_mode" : "oplus_user_preferred_network_mode";
        int phoneSubIds[] = SubscriptionManager.getSubId(slotId);
        if (phoneSubIds != null && SubscriptionManager.from(context).isActiveSubId(phoneSubIds[0])) {
            log("saveOplusUserPrefNetworkInDb slot " + slotId + " phoneSubIds[0] = " + phoneSubIds[0]
                    + " networkMode = " + nwModeInIntDb + " dbStr = " + dbStr);
            // The key is the chosen prefix with the subscription id appended, so subscription 3
            // writes under the prefix followed by 3.
            Settings.Global.putInt(context.getContentResolver(), dbStr + phoneSubIds[0], nwModeInIntDb);
        } else {
            log("saveOplusUserPrefNetworkInDb not save for it is not active subId!");
        }
    }

    public static void savePrefNetworkInDb(Context context, int slotId, int networkMode, boolean customize) {
        log("savePrefNetworkInDb slotId:" + slotId + ",mode:" + networkMode);
        // Plain mode key first, then the user key; each call repeats the context, slot and
        // active-subscription checks on its own.
        savePrefNetworkMode(context, slotId, networkMode);
        saveUserPrefNetworkInDb(context, slotId, networkMode, customize);
    }

    public static void savePrefNetworkMode(Context context, int slotId, int networkMode) {
        if (context == null) {
            log("context is null, return!");
            return;
        }

        if (!SubscriptionManager.isValidSlotIndex(slotId)) {
            log("slot is invalid, return!");
            return;
        }

        int phoneSubIds[] = SubscriptionManager.getSubId(slotId);
        if (phoneSubIds != null && SubscriptionManager.from(context).isActiveSubId(phoneSubIds[0])) {
            // For example subscription 2 stores the mode under preferred_network_mode2.
            Settings.Global.putInt(context.getContentResolver(), "preferred_network_mode" + phoneSubIds[0], networkMode);
        }
    }
}
