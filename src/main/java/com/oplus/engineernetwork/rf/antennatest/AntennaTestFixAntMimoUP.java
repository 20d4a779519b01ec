/*
 * Hosts one of two MIMO-up fragments in the shared fragment container layout, picked by two
 * feature flags. Beyond that choice and a log line the activity adds nothing.
 */
package com.oplus.engineernetwork.rf.antennatest;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oplus.engineernetwork.R;

import util.FeatureFlags;

import quavofen.ui.AntMimoUpFragment;

import antenna.fix.AntennaFixMimoUpFragment;

public class AntennaTestFixAntMimoUP extends FragmentActivity {
    /**
     * Read once when the class loads, since both are static finals, so the choice below is fixed
     * per process.
     */
    private static final boolean supportSTSInterface = FeatureFlags.isStsInterfaceSupported();
    private static final boolean supportSarViaSTS = FeatureFlags.isSarViaStsSupported();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate mSupportSTSInterface:" + supportSTSInterface + ", mSupportSarViaSTS:" + supportSarViaSTS);
        setContentView(R.layout.activity_fragment_container);
        Fragment fragment;
        // Either flag selects AntMimoUpFragment; AntennaFixMimoUpFragment is used only when both
        // flags are false.
        if (supportSTSInterface || supportSarViaSTS) {
            fragment = new AntMimoUpFragment();
        } else {
            fragment = new AntennaFixMimoUpFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    private void log(String str) {
        Log.d("AntennaTestFixAntMimoUP", str);
    }
}
