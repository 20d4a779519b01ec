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
    private static final boolean isEngineerBuild = PlatformUtils.isEngineerBuild();
    private static final boolean isLimitedBuild = FeatureUtils.isLimitedBuild();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        V1(R.xml.fragment_rf_container);
        if (isEngineerBuild) {
            if (findPreference("quavofen_settings") != null) {
                getPreferenceScreen().M0(findPreference("quavofen_settings"));
            }
            if (findPreference("nv_backup") != null) {
                getPreferenceScreen().M0(findPreference("nv_backup"));
            }
            if (findPreference("set_rx_chain") != null) {
                getPreferenceScreen().M0(findPreference("set_rx_chain"));
            }
            if (findPreference("gsm_power_settings") != null) {
                getPreferenceScreen().M0(findPreference("gsm_power_settings"));
            }
            if (findPreference("ant_pds_detect") != null) {
                getPreferenceScreen().M0(findPreference("ant_pds_detect"));
            }
            if (findPreference("missing_rffe") != null) {
                getPreferenceScreen().M0(findPreference("missing_rffe"));
            }
            if (findPreference("ant_tool_box") != null) {
                getPreferenceScreen().M0(findPreference("ant_tool_box"));
            }
        } else {
            // ant_tool_box is hidden on engineer builds and on limited non-engineer builds, and is
            // kept on other builds.
            if (isLimitedBuild) {
                if (findPreference("ant_tool_box") != null) {
                    getPreferenceScreen().M0(findPreference("ant_tool_box"));
                }
            }
            // max_tx_power_tuning is removed on every non-engineer build.
            if (findPreference("max_tx_power_tuning") != null) {
                getPreferenceScreen().M0(findPreference("max_tx_power_tuning"));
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
}
