package fastrecovery;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * The base settings of fast data recovery: whether it runs, how long data must stall before it
 * acts, the time between two recovery actions and how many actions a day it may take. Stored as
 * one comma-separated string in the platform setting oplus.radio.fast_recovery_config.
 */
public class FastRecoveryConfig {
    private static final String TAG = "FastRecoveryConfig";
    static final String KEY = "oplus.radio.fast_recovery_config";

    public boolean enabled = true;
    public int stallSeconds = 10;
    public int actionInterval = 60;
    public int maxDailyCount = 10;

    /** The stored config, or the defaults when nothing or something unreadable is stored. */
    public static FastRecoveryConfig load(Context context) {
        FastRecoveryConfig config = new FastRecoveryConfig();
        String stored = Settings.System.getString(context.getContentResolver(), KEY);
        // A missing or empty setting keeps the defaults: enabled, 10, 60 and 10.
        if (stored != null && !stored.isEmpty()) {
            try {
                String[] fields = stored.split(",");
                // Parsed into a fresh object, so a failure part way keeps every default instead of
                // a mix.
                FastRecoveryConfig read = new FastRecoveryConfig();
                // Only 1 enables; 0, 2 or any other number disables.
                read.enabled = Integer.parseInt(fields[0].trim()) == 1;
                read.stallSeconds = Integer.parseInt(fields[1].trim());
                read.actionInterval = Integer.parseInt(fields[2].trim());
                read.maxDailyCount = Integer.parseInt(fields[3].trim());
                config = read;
            } catch (RuntimeException e) {
                // Fewer than four fields or a non-number land here; fields after the fourth are
                // ignored.
                Log.e(TAG, "load: bad config \"" + stored + "\"", e);
            }
        }
        return config;
    }

    /** Stores the config if every count is positive; true when it was written. */
    public static boolean save(Context context, FastRecoveryConfig config) {
        if (!config.isValid()) {
            return false;
        }
        return Settings.System.putString(context.getContentResolver(), KEY, config.toConfigString());
    }

    public boolean isValid() {
        // enabled is not checked, so a disabled config still needs positive counts.
        return stallSeconds > 0 && actionInterval > 0 && maxDailyCount > 0;
    }

    String toConfigString() {
        // The defaults give "1,10,60,10", in the field order load reads.
        return (enabled ? 1 : 0) + "," + stallSeconds + "," + actionInterval + "," + maxDailyCount;
    }

    @Override
    public String toString() {
        return "FastRecoveryConfig{enabled=" + enabled + ", stallSeconds=" + stallSeconds
                + ", actionInterval=" + actionInterval + ", maxDailyCount=" + maxDailyCount + "}";
    }
}
