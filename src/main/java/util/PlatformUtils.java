package util;

import android.os.SystemProperties;

/**
 * Facts about the image the device runs.
 */
public final class PlatformUtils {
    private PlatformUtils() {
    }

    /** True on an engineering image, which sets ro.oplus.image.my_engineering.type. */
    public static boolean isEngineerBuild() {
        // Unset reads as "unknown", so both an unset property and the literal "unknown" give
        // false.
        return !"unknown".equals(SystemProperties.get("ro.oplus.image.my_engineering.type", "unknown"));
    }
}
