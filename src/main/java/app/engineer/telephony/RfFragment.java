/*
 * Builds the RF preference screen from fragment_rf_container and removes entries by build kind.
 * Engineer builds remove seven tool entries, including ant_tool_box; other builds remove
 * max_tx_power_tuning, and also ant_tool_box when the build is limited. As a result,
 * max_tx_power_tuning remains only in engineer builds, and ant_tool_box only in builds that are
 * neither engineer nor limited.
 */
package app.engineer.telephony;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.engineernetwork.R;

import util.FeatureUtils;
import util.PlatformUtils;

/**
 * 射频相关
 */
public class RfFragment extends BasePreferenceFragment {
    /**
     * Both flags are read once when the class loads and stay fixed for the process.
     */
    private static final boolean isEngineerBuild = PlatformUtils.isEngineerBuild();
    private static final boolean isLimitedBuild = FeatureUtils.isLimitedBuild();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Each removal checks findPreference first, so entries absent from the XML are skipped
        // instead of failing.
        addPreferencesFromResource(R.xml.fragment_rf_container);
        if (isEngineerBuild) {
            if (findPreference("quavofen_settings") != null) {
                getPreferenceScreen().removePreference(findPreference("quavofen_settings"));
            }
            if (findPreference("nv_backup") != null) {
                getPreferenceScreen().removePreference(findPreference("nv_backup"));
            }
            if (findPreference("set_rx_chain") != null) {
                getPreferenceScreen().removePreference(findPreference("set_rx_chain"));
            }
            if (findPreference("gsm_power_settings") != null) {
                getPreferenceScreen().removePreference(findPreference("gsm_power_settings"));
            }
            if (findPreference("ant_pds_detect") != null) {
                getPreferenceScreen().removePreference(findPreference("ant_pds_detect"));
            }
            if (findPreference("missing_rffe") != null) {
                getPreferenceScreen().removePreference(findPreference("missing_rffe"));
            }
            if (findPreference("ant_tool_box") != null) {
                getPreferenceScreen().removePreference(findPreference("ant_tool_box"));
            }
        } else {
            // The limited-build flag matters only outside engineer builds, which already remove
            // ant_tool_box.
            if (isLimitedBuild) {
                if (findPreference("ant_tool_box") != null) {
                    getPreferenceScreen().removePreference(findPreference("ant_tool_box"));
                }
            }
            if (findPreference("max_tx_power_tuning") != null) {
                getPreferenceScreen().removePreference(findPreference("max_tx_power_tuning"));
            }
        }
    }
    /**
     * This and the following lifecycle overrides only delegate to super.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
