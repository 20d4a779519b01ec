/*
 * Hosts one network search fragment chosen at creation from three flags read once per process. The
 * STS flags pick the package, and the platform check picks between that package's two fragments.
 */
package com.oplus.engineernetwork.rf.networksearch;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oplus.engineernetwork.R;

import util.FeatureFlags;
import util.SystemPropertyUtil;

public class NetworkSearchNew extends FragmentActivity {
    private static final boolean isMtk = SystemPropertyUtil.isMtkPlatform();
    private static final boolean supportsSTS = FeatureFlags.isStsInterfaceSupported();
    private static final boolean supportsSarViaSTS = FeatureFlags.isSarViaStsSupported();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fragment_container);

        final boolean supportsSTS = NetworkSearchNew.supportsSTS;
        final boolean supportsSarViaSTS = NetworkSearchNew.supportsSarViaSTS;
        final boolean isMtk = NetworkSearchNew.isMtk;

        Log.d("NetworkSearchNew", "onCreate mSupportSTSInterface:" + supportsSTS + ", mSupportSarViaSTS:" + supportsSarViaSTS + ", isMtk:" + isMtk);
        Fragment fragment;

        // Either STS flag selects the networksearch package; only when both are false does the
        // app.networksearch package apply. For example, supportsSTS false, supportsSarViaSTS true
        // and isMtk false gives networksearch.NetworkSearchFragment2.
        if (!supportsSTS && !supportsSarViaSTS) {
            fragment = isMtk? new app.networksearch.NetworkSearchFragment(): new app.networksearch.NetworkSearchFragment2();
        }
        else {
            fragment = isMtk?new networksearch.NetworkSearchFragment(): new networksearch.NetworkSearchFragment2();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }
}
