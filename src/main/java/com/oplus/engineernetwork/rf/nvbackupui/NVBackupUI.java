/*
 * Shows the NV option preferences from XML, then removes entries so the remaining set matches the
 * STS flags read once per process.
 */
package com.oplus.engineernetwork.rf.nvbackupui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.oplus.engineernetwork.R;

import util.FeatureFlags;

public class NVBackupUI extends PreferenceActivity {
    private static final boolean supportsSTS = FeatureFlags.isStsInterfaceSupported();
    private static final boolean useSTSInterface = FeatureFlags.nvBackupUiUsesStsInterface();

    private void log(String message) {
        Log.d("NVBackupUI", message);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        log("onCreate mSupportSTSInterface: " + supportsSTS + ", mNvbackupUiUseSTSInterface: " + useSTSInterface);
        addPreferencesFromResource(R.xml.qti_nv_options);
        PreferenceScreen screen = getPreferenceScreen();
        // Without either flag, nv_function_new is removed, keeping nv_function and
        // nv_function_opls. With either flag, nv_function and nv_function_opls are removed,
        // keeping nv_function_new.
        if (screen != null) {
            String keyToRemove = "nv_function_new";
            if (supportsSTS || useSTSInterface) {
                Preference nvPref = findPreference("nv_function");
                screen.removePreference(nvPref);
                keyToRemove = "nv_function_opls";
            }
            Preference pref = findPreference(keyToRemove);
            screen.removePreference(pref);
        }
    }
}
