/*
 * Reads and overrides per-subscription carrier config values for a SIM slot. Each public method
 * first maps the slot to a subscription id and stops with a log line on -1. The two setters
 * rebuild an override bundle from the live values of OVERRIDE_KEYS, change one key, clear the
 * existing override and apply the rebuilt one persistently. The two readers query the live config
 * and fall back to false when the subscription or the bundle is missing.
 */
package telephony.carrier;

import android.content.Context;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

public class CarrierConfigHelper {
    /**
     * Keys copied from the live config into every override bundle, so re-applying them after the
     * clear keeps their current values while one key changes.
     */
    private static final String[] OVERRIDE_KEYS = new String[] {
            "oplus_carrier_wfc_disable_sa",
            CarrierConfigManager.KEY_CARRIER_VOLTE_AVAILABLE_BOOL,
            CarrierConfigManager.KEY_CARRIER_VT_AVAILABLE_BOOL,
            CarrierConfigManager.KEY_CARRIER_WFC_IMS_AVAILABLE_BOOL,
            CarrierConfigManager.KEY_CARRIER_SUPPORTS_SS_OVER_UT_BOOL};

    public static void deactivateWfcNrMode(Context context, CarrierConfigManager carrierConfigManager, int slot, boolean active) {
        int subId = getSubIdForSlot(context, slot);
        if (subId == -1) {
            Log.w("CarrierConfigHelper", "deactivateWfcNrMode, subId is invalid");
            return;
        }
        PersistableBundle bundle = getAllOverrideBundle(context, carrierConfigManager, slot);
        if (bundle != null) {
            // True stores 0 under the key; false removes it so the re-applied override leaves it
            // out.
            if (active) {
                bundle.putInt("oplus_carrier_wfc_disable_sa", 0);
            } else {
                bundle.remove("oplus_carrier_wfc_disable_sa");
            }
        }
        // Null first drops any earlier override, then the new bundle is applied persistently; if
        // building it failed, both calls pass null and only the clear takes effect.
        carrierConfigManager.overrideConfig(subId, null, true);
        carrierConfigManager.overrideConfig(subId, bundle, true);
    }

    public static void disableImsPara(Context context,
                               CarrierConfigManager carrierConfigManager, int slot, String imsConfig, boolean disable) {
        int subId = getSubIdForSlot(context, slot);
        if (subId == -1) {
            Log.w("CarrierConfigHelper", "disableImsPara, subId is invalid, para: " + imsConfig);
            return;
        }
        PersistableBundle bundle = getAllOverrideBundle(context, carrierConfigManager, slot);
        if (bundle != null) {
            // Disabling forces the key to false, enabling drops it; an imsConfig outside
            // OVERRIDE_KEYS is added or removed on top of the five copied keys.
            if (disable) {
                bundle.putBoolean(imsConfig, false);
            } else {
                bundle.remove(imsConfig);
            }
        }
        carrierConfigManager.overrideConfig(subId, null, true);
        carrierConfigManager.overrideConfig(subId, bundle, true);
    }

    private static PersistableBundle getAllOverrideBundle(Context context, CarrierConfigManager carrierConfigManager, int slot) {
        String errMsg;

        int subId = getSubIdForSlot(context, slot);
        if (subId == -1) {
            errMsg = "getAllOverrideBundle, subId is invalid";
        } else {
            PersistableBundle currentBundle = carrierConfigManager.getConfigForSubId(subId);
            if (currentBundle == null) {
                errMsg = "getAllOverrideBundle, currentBundle is null";
            } else {
                PersistableBundle overrideBundle = new PersistableBundle(OVERRIDE_KEYS.length);
                for (int i = 0; i < OVERRIDE_KEYS.length; i++) {
                    // get returns null for a key the config lacks, and that null is handed on to
                    // putObject.
                    Object value = currentBundle.get(OVERRIDE_KEYS[i]);
                    overrideBundle.putObject(OVERRIDE_KEYS[i], value);
                }
                return overrideBundle;
            }
        }
        Log.w("CarrierConfigHelper", errMsg);
        return null;
    }

    /**
     * Returns -1 when the subscription service is unavailable or no active subscription holds the
     * slot.
     */
    public static int getSubIdForSlot(Context context, int slot) {
        int subId = -1;
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (subscriptionManager != null) {
            SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slot);
            if (subscriptionInfo != null) {
                subId = subscriptionInfo.getSubscriptionId();
            }
        }
        return subId;
    }

    public static Boolean isImsParaEnabled(Context context,
                                    CarrierConfigManager carrierConfigManager, int slot, String imsConfig) {
        int subId = getSubIdForSlot(context, slot);
        if (subId == -1) {
            Log.w("CarrierConfigHelper", "isImsParaEnabled, subId is invalid, para: " + imsConfig);
            return false;
        }
        PersistableBundle bundle = carrierConfigManager.getConfigForSubId(subId);
        if (bundle != null) {
            // getBoolean gives false for a missing key, so an absent key reads as disabled.
            return bundle.getBoolean(imsConfig);
        }
        Log.e("CarrierConfigHelper", "isImsParaEnabled, bundle is null, para: " + imsConfig);
        return false;
    }

    public static Boolean isWfcNrModeActivated(Context context,
                                        CarrierConfigManager carrierConfigManager, int slot) {
        int subId = getSubIdForSlot(context, slot);
        if (subId == -1) {
            Log.w("CarrierConfigHelper", "isWfcNrModeActivated, subId is invalid");
            return false;
        }
        PersistableBundle bundle = carrierConfigManager.getConfigForSubId(subId);
        if (bundle != null) {
            // getInt gives 0 for a missing key, so only a stored nonzero value reads as activated.
            return bundle.getInt("oplus_carrier_wfc_disable_sa") != 0;
        }
        Log.e("CarrierConfigHelper", "isWfcNrModeActivated, bundle is null");
        return false;
    }
}
