package util;

import android.os.SystemProperties;

/**
 * Radio features of the device, each read from the property that its name gives.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /** The VoNR switch is offered (persist.sys.oplus.radio.vonr_switch). */
    public static boolean isVonrSwitchEnabled() {
        return SystemProperties.getBoolean("persist.sys.oplus.radio.vonr_switch", false);
    }
}
