package util;

import android.content.Context;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

/**
 * Reads and overrides carrier config booleans of the subscription in a SIM slot.
 */
public final class NvBackupCallback {
    /** Carrier config key: WFC turns the NR mode off while it is in use. */
    private static final String KEY_DEACTIVATE_WFC_NR_MODE = "deactivate_wfc_nr_mode_bool";

    private NvBackupCallback() {
    }

    /** The subscription id in slotId, or INVALID_SUBSCRIPTION_ID when the slot has none. */
    public static int getSubId(Context context, int slotId) {
        SubscriptionManager subscriptions = context.getSystemService(SubscriptionManager.class);
        SubscriptionInfo info = subscriptions == null ? null
                : subscriptions.getActiveSubscriptionInfoForSimSlotIndex(slotId);
        // Looked up on every call, so a change of subscription in the slot shows on the next read.
        return info == null ? SubscriptionManager.INVALID_SUBSCRIPTION_ID : info.getSubscriptionId();
    }

    /** The carrier config value of key for the slot's subscription; false when it has none. */
    public static boolean getCarrierBoolean(Context context, CarrierConfigManager configs, int slotId,
            String key) {
        PersistableBundle config = configs == null ? null
                : configs.getConfigForSubId(getSubId(context, slotId));
        // A missing bundle and a missing key both read as false, so "off" and "unknown" look
        // alike.
        return config != null && config.getBoolean(key);
    }

    /** Overrides key with value in the carrier config of the slot's subscription. */
    public static void setCarrierBoolean(Context context, CarrierConfigManager configs, int slotId,
            String key, boolean value) {
        // Without a CarrierConfigManager the override is dropped silently.
        if (configs == null) {
            return;
        }
        // The bundle carries only this one key.
        PersistableBundle override = new PersistableBundle();
        override.putBoolean(key, value);
        // The subscription is looked up again here; a slot with no subscription passes
        // INVALID_SUBSCRIPTION_ID.
        configs.overrideConfig(getSubId(context, slotId), override);
    }

    /** Whether WFC deactivates the NR mode on the slot's subscription. */
    public static boolean getDeactivateWfcNrMode(Context context, CarrierConfigManager configs, int slotId) {
        return getCarrierBoolean(context, configs, slotId, KEY_DEACTIVATE_WFC_NR_MODE);
    }

    /** Sets whether WFC deactivates the NR mode on the slot's subscription. */
    public static void setDeactivateWfcNrMode(Context context, CarrierConfigManager configs, int slotId,
            boolean deactivate) {
        setCarrierBoolean(context, configs, slotId, KEY_DEACTIVATE_WFC_NR_MODE, deactivate);
    }
}
