/*
 * Reads and edits an RF feature flag set kept in a system property as a decimal long, treating
 * each bit as one flag. isRfBitSet reads through getRfFeature; enableRfBit and disableRfBit read
 * the property, change one bit and write it back, caching the latest string in rfFeature.
 */
package garlatix;

import android.telephony.SubscriptionManager;
import android.util.Log;

import util.SystemPropertyUtil;

public class BandConfigUtil {
    private static String rfFeature = "0";

    public static boolean isRfBitSet(int bit) {
        String feature = SystemPropertyUtil.getRfFeature();
        if (feature == null || "".equals(feature) || "0" == feature) {
            return false;
        }
        Log.e("CallUtils", "sRfFeature : " + feature);
        // A non-numeric property value makes parseLong throw NumberFormatException.
        long l = Long.parseLong(feature);
        // For bits 0 to 63 this is a single-bit mask; e.g. feature 5 and bit 2 give mask 4, and 5
        // & 4 = 4, so the result is true.
        long l2 = Long.rotateLeft(1L, bit);
        if ((l & l2) != 0L) {
            return true;
        }
        return false;
    }

    public static void disableRfBit(int position) {
        rfFeature = SystemPropertyUtil.get("sys.oplus.radio.rffeature", "");
        if (rfFeature == null || "".equals(rfFeature) || "0" == rfFeature) {
            return;
        }
        Log.e("CallUtils", "sRfFeature : " + rfFeature);
        long l = Long.parseLong(rfFeature);
        // Clearing bit 0 of 5 leaves 4, written back as "4".
        long l2 = ~Long.rotateLeft(1L, position);
        rfFeature = Long.toString(l & l2);
        SystemPropertyUtil.set("sys.oplus.radio.rffeature", rfFeature);
        Log.e("CallUtils", "After disable bit " + position + " sRfFeature : " + rfFeature);
    }

    public static void enableRfBit(int position) {
        rfFeature = SystemPropertyUtil.get("sys.oplus.radio.rffeature", "");
        if (rfFeature == null || "".equals(rfFeature)) {
            return;
        }
        Log.e("CallUtils", "sRfFeature : " + rfFeature);
        long l = Long.parseLong(rfFeature);
        long l2 = Long.rotateLeft(1L, position);
        rfFeature = Long.toString(l | l2);
        SystemPropertyUtil.set("sys.oplus.radio.rffeature", rfFeature);
        Log.e("CallUtils", "After enable bit " + position + " sRfFeature : " + rfFeature);
    }

    public static int getFirstSubId(int slot) {
        int[] subIdList = SubscriptionManager.getSubId(slot);
        if (subIdList != null && subIdList.length > 0) {
            return subIdList[0];
        }
        // Integer.MAX_VALUE signals that the slot has no subscription.
        return Integer.MAX_VALUE;
    }
}
