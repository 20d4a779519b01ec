/*
 * Builds the registration preference screen from fragment_register_container, pruning first by
 * build kind and then by capability in every build. Engineer builds remove lock_cell, lte_ca,
 * plmn_list_preference and dsda_test, plus mtk_band_mode when band selection is not supported;
 * other builds remove mdm_name, mtk_channel_lock and mtk_band_mode. Then sec_card_sa and
 * sa_option_item are removed unless NrCapabilities reports setSupSlotSaSupport and
 * setNrModeChangedAllow, names that match OplusTelephonyManager2 methods. extreme_5g is removed
 * unless ultimate 5G is allowed.
 */
package app.engineer.telephony;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.engineernetwork.R;

import util.FeatureUtils;
import util.NrCapabilities;
import util.PlatformUtils;

/**
 * 注册相关
 */
public class RegisterFragment extends BasePreferenceFragment {
    /**
     * These flags are read once at class load and stay fixed for the process.
     */
    private static final boolean isEngineerBuild = PlatformUtils.isEngineerBuild();
    private static final boolean isNotSupportBandSelections = FeatureUtils.isNotSupportBandSelections();
    private static final boolean isUltimateFiveGAllowed = FeatureUtils.isUltimateFiveGAllowed();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.fragment_register_container);
        NrCapabilities capabilities = NrCapabilities.getInstance();
       if (isEngineerBuild) {
           if (findPreference("lock_cell") != null) {
               getPreferenceScreen().removePreference(findPreference("lock_cell"));
           }
               logDebug("isNotSupportBandSelections:" + isNotSupportBandSelections);
               // Only engineer builds consult this flag; non-engineer builds remove mtk_band_mode
               // unconditionally below.
               if (isNotSupportBandSelections) {
                   if (findPreference("mtk_band_mode") != null) {
                       getPreferenceScreen().removePreference(findPreference("mtk_band_mode"));
                   }
               }
               if (findPreference("lte_ca") != null) {
                   getPreferenceScreen().removePreference(findPreference("lte_ca"));
               }
               if (findPreference("plmn_list_preference") != null) {
                   getPreferenceScreen().removePreference(findPreference("plmn_list_preference"));
               }
               if (findPreference("dsda_test") != null) {
                   getPreferenceScreen().removePreference(findPreference("dsda_test"));
               }
       } else {
           if (findPreference("mdm_name") != null) {
               getPreferenceScreen().removePreference(findPreference("mdm_name"));
           }
           if (findPreference("mtk_channel_lock") != null) {
               getPreferenceScreen().removePreference(findPreference("mtk_channel_lock"));
           }    
           if (findPreference("mtk_band_mode") != null) {
               getPreferenceScreen().removePreference(findPreference("mtk_band_mode"));
           }
       }
        // The region part of this log message is the fixed text "export", not a value read at run
        // time.
        logDebug("onCreatePreferences REGION_VERSION:" +
                "export," +
                "supportUltimateFiveG:" + isUltimateFiveGAllowed);

        // The capability checks run for every build kind, after the build-specific removals, and
        // each is keyed by a method-name string.
        if (!capabilities.isMethodSupported("setSupSlotSaSupport")) {
            if (findPreference("sec_card_sa") != null) {
                getPreferenceScreen().removePreference(findPreference("sec_card_sa"));
            }
        }
        if (!capabilities.isMethodSupported("setNrModeChangedAllow")) {
            if (findPreference("sa_option_item") != null) {
                getPreferenceScreen().removePreference(findPreference("sa_option_item"));
            }
        }
        if (!isUltimateFiveGAllowed) {
            if (findPreference("extreme_5g") != null) {
                getPreferenceScreen().removePreference(findPreference("extreme_5g"));
            }
        }
    }

    /**
     * The lifecycle overrides from here on only call super; logDebug at the end writes to the
     * "RegisterFragment" log tag.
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
    private void logDebug(String message) {
        Log.d("RegisterFragment", message);
    }

}
