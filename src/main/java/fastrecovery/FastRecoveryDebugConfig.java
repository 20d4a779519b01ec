package fastrecovery;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * The debug switches of fast data recovery (IP, DNS, signal strength, day, cell id, ping and 5G
 * checks) and two RAT numbers. Stored as one comma-separated string in the platform setting
 * oplus.radio.fast_recovery_debug_config.
 */
public class FastRecoveryDebugConfig {
    private static final String TAG = "FastRecoveryDebugConfig";
    static final String KEY = "oplus.radio.fast_recovery_debug_config";

    public boolean ipEnabled;
    public boolean dnsEnabled;
    public boolean ssEnabled;
    public boolean dayEnabled;
    public boolean cidEnabled;
    public boolean pingEnabled;
    public boolean fivegEnabled;
    public int lteRat;
    public int userRat;

    /** The stored config, or all off when nothing or something unreadable is stored. */
    public static FastRecoveryDebugConfig load(Context context) {
        // A missing, empty or unreadable setting leaves every switch off and both RATs 0.
        FastRecoveryDebugConfig config = new FastRecoveryDebugConfig();
        String stored = Settings.System.getString(context.getContentResolver(), KEY);
        if (stored != null && !stored.isEmpty()) {
            try {
                String[] f = stored.split(",");
                // Parsed into a fresh object, so a failure part way leaves all off instead of a
                // mix.
                FastRecoveryDebugConfig read = new FastRecoveryDebugConfig();
                // Fields are not trimmed: only exactly "1" is on, so " 1" counts as off.
                read.ipEnabled = "1".equals(f[0]);
                read.dnsEnabled = "1".equals(f[1]);
                read.ssEnabled = "1".equals(f[2]);
                read.dayEnabled = "1".equals(f[3]);
                read.cidEnabled = "1".equals(f[4]);
                read.pingEnabled = "1".equals(f[5]);
                read.fivegEnabled = "1".equals(f[6]);
                // RATs are parsed untrimmed, so a blank around one, or fewer than nine fields,
                // fails the whole load.
                read.lteRat = Integer.parseInt(f[7]);
                read.userRat = Integer.parseInt(f[8]);
                config = read;
            } catch (RuntimeException e) {
                Log.e(TAG, "load: bad config \"" + stored + "\"", e);
            }
        }
        return config;
    }

    /** True when the config was written. */
    public static boolean save(Context context, FastRecoveryDebugConfig config) {
        // The order must match load: seven flags, then lteRat, then userRat.
        String value = flag(config.ipEnabled) + "," + flag(config.dnsEnabled) + ","
                + flag(config.ssEnabled) + "," + flag(config.dayEnabled) + ","
                + flag(config.cidEnabled) + "," + flag(config.pingEnabled) + ","
                + flag(config.fivegEnabled) + "," + config.lteRat + "," + config.userRat;
        return Settings.System.putString(context.getContentResolver(), KEY, value);
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }
}
