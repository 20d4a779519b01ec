/*
 * Shows one SAR control fragment, either the MTK or the Qualcomm variant, chosen by a platform
 * check and placed into the activity's fragment container.
 */
package com.oplus.engineernetwork.rf.sartest.upgrade;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oplus.engineernetwork.R;

import app.evnotor.SarMtkControlFragment;
import app.evnotor.SarQcomControlFragment;
import util.SystemPropertyUtil;

public class EvnoTor extends FragmentActivity {
    /**
     * Computed once when the class loads, so every launch of this activity uses the same fragment
     * type.
     */
    private static final boolean IS_MTK = SystemPropertyUtil.isMtkPlatform();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        Fragment fragment = IS_MTK ? (new SarMtkControlFragment()) : (new SarQcomControlFragment());
        // Using replace instead of add leaves only one fragment in main_container, even if
        // onCreate runs again after recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }
}
