/*
 * Picks the RF toolkit screen for the chip platform. It shows RfToolkitMtkFragment when
 * SystemPropertyUtil reports an MTK platform and RfToolkitQcomFragment otherwise, placing it in
 * main_container.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineernetwork.R;

import app.veldazo.RfToolkitMtkFragment;
import app.veldazo.RfToolkitQcomFragment;
import util.SystemPropertyUtil;

public class RfToolkitFactory extends FragmentActivity {
    /**
     * Read once when the class is initialized and reused by every instance.
     */
    private static final boolean isMtkPlatform = SystemPropertyUtil.isMtkPlatform();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fragment_container);

        boolean isQcomPlatform = !isMtkPlatform;
        Log.d("RfToolkitFactory", "onCreate isQcomPlatform = " + isQcomPlatform);
        PreferenceFragmentCompat fragment = isQcomPlatform ? new RfToolkitQcomFragment() : new RfToolkitMtkFragment();
        // replace swaps out any fragment already in the container, so a recreated activity ends up
        // showing one fresh fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }
}
