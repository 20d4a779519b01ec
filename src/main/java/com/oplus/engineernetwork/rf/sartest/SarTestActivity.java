/*
 * Builds the SAR test menu from a preference XML, then removes entries so only those that fit the
 * device remain. The three static flags are read once, when the class loads. If either STS flag is
 * set, the newer entries stay and the legacy ones go. Otherwise the legacy set stays, but the
 * modem sensor entry is kept only on MTK, and "sar_test_opls" only on non-MTK devices whose OPLS
 * flag is set.
 */
package com.oplus.engineernetwork.rf.sartest;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.oplus.engineernetwork.R;

import util.FeatureFlags;
import util.SystemPropertyUtil;

public class SarTestActivity extends PreferenceActivity {

    /**
     * Static final, so these are evaluated once per process; later property or flag changes are
     * not seen until the class is loaded again.
     */
    private static final boolean isMtk = SystemPropertyUtil.isMtkPlatform();
    private static final boolean supportStsInterface = FeatureFlags.isStsInterfaceSupported();
    private static final boolean supportSarViaSts = FeatureFlags.isSarViaStsSupported();

    private void log(String msg) {
        Log.d("SarTestActivity", msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate mSupportSTSInterface:" + supportStsInterface + ", mSupportSarViaSTS:" + supportSarViaSts + ", isMtk:" + isMtk);

        addPreferencesFromResource(R.xml.sar_test_options);
        PreferenceScreen prefScreen = getPreferenceScreen();
        // The screen can be null if the resource added nothing; in that case there is nothing to
        // prune.
        if (prefScreen == null) {
            return;
        }

        // STS path: the four legacy entries are dropped and the newer ones inflated from the XML
        // stay visible.
        if (supportStsInterface || supportSarViaSts) {
            prefScreen.removePreference(findPreference("sar_test"));
            prefScreen.removePreference(findPreference("sar_test_opls"));
            prefScreen.removePreference(findPreference("modem_sar_sensor_test"));
            prefScreen.removePreference(findPreference("sar_control"));
        } else {
            prefScreen.removePreference(findPreference("sar_test_new"));
            prefScreen.removePreference(findPreference("simulate_sar_test"));
            prefScreen.removePreference(findPreference("sar_factory_test"));
            prefScreen.removePreference(findPreference("sar_dsi_auto_test"));
            // Traced cases: MTK keeps "modem_sar_sensor_test" and drops "sar_test_opls"; non-MTK
            // with the OPLS flag keeps "sar_test_opls" by returning early; non-MTK without it
            // drops both.
            if (!isMtk) {
                prefScreen.removePreference(findPreference("modem_sar_sensor_test"));
                // Keeps the "sar_test_opls" entry when the flag is set
                if (FeatureFlags.isOplsSarTestSupported()) {
                    return;
                }
            }
            prefScreen.removePreference(findPreference("sar_test_opls"));
        }
    }
}
