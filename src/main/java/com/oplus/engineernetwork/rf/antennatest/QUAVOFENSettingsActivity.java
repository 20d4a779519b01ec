package com.oplus.engineernetwork.rf.antennatest;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oplus.engineernetwork.R;

import util.FeatureFlags;

import quavofen.ui.QuavofenSettingsFragment;

/**
 * Hosts one of two QUAVOFEN settings fragments, chosen by feature flags that are read once when the
 * class loads.
 */
public class QUAVOFENSettingsActivity extends FragmentActivity {
    private static final boolean supportSTSInterface = FeatureFlags.isStsInterfaceSupported();
    private static final boolean supportSarViaSTS = FeatureFlags.isSarViaStsSupported();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate mSupportSTSInterface:" + supportSTSInterface + ", mSupportSarViaSTS:" + supportSarViaSTS);
        setContentView(R.layout.activity_fragment_container);
        Fragment fragment;
        // Either flag picks QuavofenSettingsFragment; only when both are off does the
        // antenna.fix version get shown.
        if (supportSTSInterface || supportSarViaSTS) {
            fragment = new QuavofenSettingsFragment();
        } else {
            fragment = new antenna.fix.QuavofenSettingsFragment();
        }
        // The fragment replaces whatever is in main_container, so the layout must contain that id.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    private void log(String str) {
        Log.d("QUAVOFENSettingsActivity", str);
    }
}
