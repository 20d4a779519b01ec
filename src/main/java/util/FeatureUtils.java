package util;

import android.os.SystemProperties;

/**
 * Build variant and radio features that decide which menu entries show.
 */
public final class FeatureUtils {
    private FeatureUtils() {
    }

    /** The userdebug variant (ro.build.type). */
    public static boolean isDebugVariant() {
        // An unset ro.build.type reads as "", so this and isTestVariant both return false on a
        // user build.
        return "userdebug".equals(SystemProperties.get("ro.build.type"));
    }

    /** The eng (test) variant (ro.build.type). */
    public static boolean isTestVariant() {
        return "eng".equals(SystemProperties.get("ro.build.type"));
    }

    /** A build with a limited tool set (ro.oplus.radio.limited_build). */
    public static boolean isLimitedBuild() {
        // getBoolean reads "1", "y", "yes", "on" or "true" as true; unset or unrecognized values
        // give the default false.
        return SystemProperties.getBoolean("ro.oplus.radio.limited_build", false);
    }

    /** The modem takes no band selection (ro.oplus.radio.band_selection_unsupported). */
    public static boolean isNotSupportBandSelections() {
        return SystemProperties.getBoolean("ro.oplus.radio.band_selection_unsupported", false);
    }

    /** The ultimate 5G switch is allowed (ro.oplus.radio.ultimate_5g). */
    public static boolean isUltimateFiveGAllowed() {
        return SystemProperties.getBoolean("ro.oplus.radio.ultimate_5g", false);
    }

    /** The device has an eSIM (ro.oplus.radio.esim_support). */
    public static boolean isEsimSupported() {
        return SystemProperties.getBoolean("ro.oplus.radio.esim_support", false);
    }
}
