/*
 * Fills main_container with one of two SAR test fragments, using replace so that any fragment
 * already in the container is swapped out. The choice comes from
 * SystemPropertyUtil.isSarTestEnabled, read once into a static final field when the class loads,
 * so later changes take effect only in a new process.
 */
package com.oplus.engineernetwork.rf.sartest.upgrade;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oplus.engineernetwork.R;

import app.evnotor.SarTestFragment;
import util.SystemPropertyUtil;

public class OplusSarTestActivity extends FragmentActivity {
    private static final boolean useSarTestFragment = SystemPropertyUtil.isSarTestEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);
        Fragment fragment;
        if (useSarTestFragment) {
            fragment = new SarTestFragment();
        } else {
            fragment = new QuavofenSarTestFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                fragment).commit();
    }
}
