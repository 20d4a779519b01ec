/*
 * Hosts a single antenna fragment in a container layout, choosing between two fragment types once
 * at creation from a platform check.
 */
package com.oplus.engineernetwork.rf.cmccevaluation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.antenna.AntennaFixFragment;
import app.antenna.PowerSearchFragment;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

public class CmccEvaluationOTA extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // No saved state is checked, so each onCreate, including one after a configuration change,
        // builds and commits a new fragment.
        Fragment fragment = SystemPropertyUtil.isMtkPlatform() ? new AntennaFixFragment() : new PowerSearchFragment();
        // The fragment must be placed after setContentView so main_container exists.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }
}
