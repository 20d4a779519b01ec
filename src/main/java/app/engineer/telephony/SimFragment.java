/*
 * Builds the SIM preference screen from fragment_sim_container and hides entries by build kind.
 * Engineer builds remove mbn_test, esim_switch and ust_selvaza; other builds remove ust_selvaza
 * outside debug and test variants, and esim_switch when eSIM is not supported.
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
 * SIM 卡相关
 */
public class SimFragment extends BasePreferenceFragment {
    /**
     * Evaluated once at class load, so the choice stays fixed for the process.
     */
    private static final boolean isEngineerBuild = PlatformUtils.isEngineerBuild();
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.fragment_sim_container);
        // In engineer builds esim_switch is removed whatever FeatureUtils.isEsimSupported reports.
        if (isEngineerBuild) {
            if (findPreference("mbn_test") != null) {
                getPreferenceScreen().removePreference(findPreference("mbn_test"));
            }
            if (findPreference("esim_switch") != null) {
                getPreferenceScreen().removePreference(findPreference("esim_switch"));
            }
            if (findPreference("ust_selvaza") != null) {
                getPreferenceScreen().removePreference(findPreference("ust_selvaza"));
            }
        } else {
            if (!FeatureUtils.isDebugVariant() && !FeatureUtils.isTestVariant()) {
                // This removal has no null guard, unlike the others, so it depends on
                // "ust_selvaza" being present in the XML.
                getPreferenceScreen().removePreference(findPreference("ust_selvaza"));
            }
            // eSIM support is checked only outside engineer builds, and the null guard skips an
            // absent entry.
            if (!FeatureUtils.isEsimSupported()) {
                if (findPreference("esim_switch") != null) {
                    getPreferenceScreen().removePreference(findPreference("esim_switch"));
                }
            }
        }
    }

    /**
     * This and the following lifecycle overrides only delegate to super and add no behavior.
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
