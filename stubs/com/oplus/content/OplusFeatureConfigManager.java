// Stand-in for the vendor's feature configuration manager; not the real one.
package com.oplus.content;

import android.os.SystemProperties;

/** A feature is on when the system property of the same name is true (set by the device profile). */
public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        return SystemProperties.getBoolean(name, false);
    }
}
