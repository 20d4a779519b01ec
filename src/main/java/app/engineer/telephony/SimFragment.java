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
    private static final boolean isEngineerBuild = PlatformUtils.isEngineerBuild();
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        V1(R.xml.fragment_sim_container);
        if (isEngineerBuild) {
            if (findPreference("mbn_test") != null) {
                getPreferenceScreen().M0(findPreference("mbn_test"));
            }
            if (findPreference("esim_switch") != null) {
                getPreferenceScreen().M0(findPreference("esim_switch"));
            }
            if (findPreference("ust_selvaza") != null) {
                getPreferenceScreen().M0(findPreference("ust_selvaza"));
            }
        } else {
            if (!FeatureUtils.isDebugVariant() && !FeatureUtils.isTestVariant()) {
                // This removal has no null guard, unlike the others, so it depends on
                // "ust_selvaza" being present in the XML.
                getPreferenceScreen().M0(findPreference("ust_selvaza"));
            }
            // The eSIM switch stays only on devices that report eSIM support.
            if (!FeatureUtils.isEsimSupported()) {
                if (findPreference("esim_switch") != null) {
                    getPreferenceScreen().M0(findPreference("esim_switch"));
                }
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
