/*
 * Maps a SIM slot index to its first subscription id, returning Integer.MAX_VALUE when the slot
 * has none.
 */
package app.telephony;

import android.telephony.SubscriptionManager;

public class SubscriptionUtils {

    public static int getSubscriptionId(int slotId) {
        int[] subIds = SubscriptionManager.getSubId(slotId);
        if (subIds == null || subIds.length <= 0) {
            return Integer.MAX_VALUE;
        }
        return subIds[0];
    }
}
