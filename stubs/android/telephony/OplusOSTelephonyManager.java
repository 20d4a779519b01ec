// Stand-in for the vendor's per-slot telephony queries, which the app reaches by reflection; not the real one.
package android.telephony;

import android.content.Context;

import standin.StandInModem;

/** SIM presence and network type of each slot, as the stand-in modem holds them. */
public class OplusOSTelephonyManager {
    private static final OplusOSTelephonyManager DEFAULT = new OplusOSTelephonyManager();

    public static OplusOSTelephonyManager getDefault(Context context) {
        return DEFAULT;
    }

    public boolean isSimInsert(int slot) {
        return StandInModem.get().get("sim:" + slot, false);
    }

    /** The data network type (TelephonyManager.NETWORK_TYPE_*); unknown (0) without a SIM. */
    public int getNetworkTypeGemini(int slot) {
        return isSimInsert(slot) ? StandInModem.get().get("networkType:" + slot, 0) : 0;
    }

    /** The voice network type; the stand-in serves voice on the data network. */
    public int getVoiceNetworkTypeGemini(int slot) {
        return getNetworkTypeGemini(slot);
    }
}
