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
    private static final boolean isEngineerBuild = PlatformUtils.isEngineerBuild();
    private static final boolean isNotSupportBandSelections = FeatureUtils.isNotSupportBandSelections();
    private static final boolean isUltimateFiveGAllowed = FeatureUtils.isUltimateFiveGAllowed();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        V1(R.xml.fragment_register_container);
        NrCapabilities capabilities = NrCapabilities.getInstance();
       if (isEngineerBuild) {
           if (findPreference("lock_cell") != null) {
               getPreferenceScreen().M0(findPreference("lock_cell"));
           }
               logDebug("isNotSupportBandSelections:" + isNotSupportBandSelections);
               // On engineer builds, the band mode entry is removed only when band selection is
               // unsupported.
               if (isNotSupportBandSelections) {
                   if (findPreference("mtk_band_mode") != null) {
                       getPreferenceScreen().M0(findPreference("mtk_band_mode"));
                   }
               }
               if (findPreference("lte_ca") != null) {
                   getPreferenceScreen().M0(findPreference("lte_ca"));
               }
               if (findPreference("plmn_list_preference") != null) {
                   getPreferenceScreen().M0(findPreference("plmn_list_preference"));
               }
               if (findPreference("dsda_test") != null) {
                   getPreferenceScreen().M0(findPreference("dsda_test"));
               }
       } else {
           // Non-engineer builds always drop these MTK-specific entries.
           if (findPreference("mdm_name") != null) {
               getPreferenceScreen().M0(findPreference("mdm_name"));
           }
           if (findPreference("mtk_channel_lock") != null) {
               getPreferenceScreen().M0(findPreference("mtk_channel_lock"));
           }    
           if (findPreference("mtk_band_mode") != null) {
               getPreferenceScreen().M0(findPreference("mtk_band_mode"));
           }
       }
        // The region shown in this log is fixed text and is not read from the device.
        logDebug("onCreatePreferences REGION_VERSION:" +
                "export," +
                "supportUltimateFiveG:" + isUltimateFiveGAllowed);

        // The SA toggles are shown only when the telephony service reports the matching method as
        // supported. The capability checks run regardless of build type.
        if (!capabilities.isMethodSupported("setSupSlotSaSupport")) {
            if (findPreference("sec_card_sa") != null) {
                getPreferenceScreen().M0(findPreference("sec_card_sa"));
            }
        }
        if (!capabilities.isMethodSupported("setNrModeChangedAllow")) {
            if (findPreference("sa_option_item") != null) {
                getPreferenceScreen().M0(findPreference("sa_option_item"));
            }
        }
        if (!isUltimateFiveGAllowed) {
            if (findPreference("extreme_5g") != null) {
                getPreferenceScreen().M0(findPreference("extreme_5g"));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void v0(Bundle savedInstanceState) {
        super.v0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void S0() {
        super.S0();
    }

    @Override
    public void Q0() {
        super.Q0();
    }

    @Override
    public void L0() {
        super.L0();
    }


    @Override
    public void T0() {
        super.T0();
    }

    @Override
    public void C0() {
        super.C0();
    }

    @Override
    public void A0() {
        super.A0();
    }

    @Override
    public void D0() {
        super.D0();
    }
    private void logDebug(String message) {
        Log.d("RegisterFragment", message);
    }

}
