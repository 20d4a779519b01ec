/*
 * Data settings screen: loads the data preference XML and, on MTK platforms only, removes the
 * "network_fastdormancy" and "tcpdump_config" entries; other platforms keep both. The platform
 * flag is a static final read once when the class loads. The lifecycle overrides only call through
 * to BasePreferenceFragment, which disables leftover entries without a target and opens tapped
 * ones in the host activity.
 */
package app.engineer.telephony;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

/**
 * This Fragment mainly  allow configuration of data-related settings
 * and feature of PreferenceCategory of Data type.
 */
public class DataPreferenceFragment  extends BasePreferenceFragment{
    private static final boolean isMtk = SystemPropertyUtil.isMtkPlatform();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        // Entries must exist before the removals below can find them.
        addPreferencesFromResource(R.xml.fragment_data_container);
        if(isMtk) {
            // Each key is checked separately, so an XML missing one of them still gets the other
            // removed.
            if (findPreference("network_fastdormancy") != null) {
                getPreferenceScreen().removePreference(findPreference("network_fastdormancy"));
            }
            if (findPreference("tcpdump_config") != null) {
                getPreferenceScreen().removePreference(findPreference("tcpdump_config"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
