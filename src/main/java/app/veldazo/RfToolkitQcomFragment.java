/*
 * Preference screen for the Qualcomm RF tool set that removes entries before they are shown. When
 * RF bit 18 from BandConfigUtil is clear, six entries are removed: PA ICQ config, GSM timing, and
 * the delayed RFC init and modem crash trigger under two keys each. The all-path test entry is
 * removed unless the feature flag allows it. It then applies the same adddevdiag property step as
 * the MTK screen.
 */
package app.veldazo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineernetwork.R;

import garlatix.BandConfigUtil;
import util.FeatureFlags;
import util.SystemPropertyUtil;

public class RfToolkitQcomFragment extends PreferenceFragmentCompat {
    /**
     * Read once at class load, so whether the all-path entry shows is fixed for the life of the
     * process.
     */
    private static final boolean allPathTestSupported = FeatureFlags.isAllPathTestSupported();
    private String devDiagValue = "";

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        Log.e("RfToolkitFactoryQcomExt", "onPreferenceTreeClick() preference :" + preference.getKey());
        // Logged for every click, whatever the key.
        Log.e("RfToolkitFactoryQcomExt", "key is not pa aging ...");
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        addPreferencesFromResource(R.xml.qti_rf_tool_set);
        if (!BandConfigUtil.isRfBitSet(18)) {
            // This log runs only on the branch where the bit is clear, so the value it prints is
            // always false.
            Log.d("RfToolkitFactoryQcomExt", "SM7250 and SM8250 support QCOM_RF_TOOLKITS at EngineeringMode, rf_feature_nv enable:" + BandConfigUtil.isRfBitSet(18));
            // Each key is looked up before removal, so a key the XML lacks is simply skipped.
            if (findPreference("toolkit_config_pa_icq") != null) {
                getPreferenceScreen().removePreference(findPreference("toolkit_config_pa_icq"));
            }
            if (findPreference("toolkit_delay_rfc_init") != null) {
                getPreferenceScreen().removePreference(findPreference("toolkit_delay_rfc_init"));
            }
            if (findPreference("oplus_toolkit_delay_rfc_init") != null) {
                getPreferenceScreen().removePreference(findPreference("oplus_toolkit_delay_rfc_init"));
            }
            if (findPreference("toolkit_triger_modem_crash") != null) {
                getPreferenceScreen().removePreference(findPreference("toolkit_triger_modem_crash"));
            }
            if (findPreference("oplus_toolkit_triger_modem_crash") != null) {
                getPreferenceScreen().removePreference(findPreference("oplus_toolkit_triger_modem_crash"));
            }
            if (findPreference("toolkit_config_gsm_timing") != null) {
                getPreferenceScreen().removePreference(findPreference("toolkit_config_gsm_timing"));
            }
        }
        // Runs apart from the bit-18 check, so the all-path entry can go even when the other six
        // stay.
        if (!allPathTestSupported) {
            if (findPreference("oplus_toolkit_all_path_test") != null) {
                getPreferenceScreen().removePreference(findPreference("oplus_toolkit_all_path_test"));
            }
        }
        String c = SystemPropertyUtil.get("persist.sys.adddevdiag", "0");
        this.devDiagValue = c;
        // As in the MTK screen, only an unset or "0" property is changed to "1".
        if ("0".equals(c)) {
            SystemPropertyUtil.set("persist.sys.adddevdiag", "1");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        Log.e("RfToolkitFactoryQcomExt", "onResume:RAT_MODE_QUERY_MESSAGE");
        super.onResume();
    }
}
