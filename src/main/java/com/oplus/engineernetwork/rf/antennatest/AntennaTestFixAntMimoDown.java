/*
 * Hosts one of two MIMO-down fragments in the shared fragment container layout, picked by two
 * feature flags. The activity does nothing else; the fragment carries all the screen's behavior.
 */
package com.oplus.engineernetwork.rf.antennatest;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oplus.engineernetwork.R;

import util.FeatureFlags;

import quavofen.ui.AntMimoDownFragment;

import antenna.fix.AntennaFixMimoDownFragment;

public class AntennaTestFixAntMimoDown extends FragmentActivity {
    /**
     * Static finals, so these flags are read once at class load and a change takes effect only in
     * a new process.
     */
    private static final boolean supportSTSInterface = FeatureFlags.isStsInterfaceSupported();
    private static final boolean supportSarViaSTS = FeatureFlags.isSarViaStsSupported();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate mSupportSTSInterface:" + supportSTSInterface + ", mSupportSarViaSTS:" + supportSarViaSTS);
        setContentView(R.layout.activity_fragment_container);
        Fragment fragment;
        // Either flag selects AntMimoDownFragment; only when both are false is
        // AntennaFixMimoDownFragment used instead.
        if (supportSTSInterface || supportSarViaSTS) {
            fragment = new AntMimoDownFragment();
        } else {
            fragment = new AntennaFixMimoDownFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    private void log(String str) {
        Log.d("AntennaTestFixAntMimoDown", str);
    }
}
