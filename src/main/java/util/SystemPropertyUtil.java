package util;

import android.os.SystemProperties;

/**
 * System properties that the screens read and write.
 */
public final class SystemPropertyUtil {
    private SystemPropertyUtil() {
    }

    /** A MediaTek chip (ro.soc.manufacturer). */
    public static boolean isMtkPlatform() {
        return "mediatek".equalsIgnoreCase(SystemProperties.get("ro.soc.manufacturer"));
    }
}
