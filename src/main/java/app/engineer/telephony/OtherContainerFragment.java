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
 * 其他管理页面
 */
public class OtherContainerFragment extends BasePreferenceFragment {
    private static final boolean isEngineerBuild = PlatformUtils.isEngineerBuild();
    private static final boolean isLimitedBuild = FeatureUtils.isLimitedBuild();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        V1(R.xml.fragment_others_container);
        if (isEngineerBuild) {
            if (findPreference("device_manager") != null) {
                getPreferenceScreen().M0(findPreference("device_manager"));
            }
            if (findPreference("modem_task_heap") != null) {
                getPreferenceScreen().M0(findPreference("modem_task_heap"));
            }
            if (findPreference("ca_interface") != null) {
                getPreferenceScreen().M0(findPreference("ca_interface"));
            }
            // On engineer builds, svn and lab_test_mode stay visible only for debug or test
            // variants.
            if (!FeatureUtils.isDebugVariant() && !FeatureUtils.isTestVariant()) {
                if (findPreference("svn") != null) {
                    getPreferenceScreen().M0(findPreference("svn"));
                }
                if (findPreference("lab_test_mode") != null) {
                    getPreferenceScreen().M0(findPreference("lab_test_mode"));
                }
            }
            if (findPreference("operator_tool") != null) {
                getPreferenceScreen().M0(findPreference("operator_tool"));
            }
            if (findPreference("subsystem_dump_ui") != null) {
                getPreferenceScreen().M0(findPreference("subsystem_dump_ui"));
            }

        } else {
            // On other builds, the release variant drops these four tool entries and keeps them
            // for debug or test.
            if (!FeatureUtils.isDebugVariant() && !FeatureUtils.isTestVariant()) {
                if (findPreference("ca_interface") != null) {
                    getPreferenceScreen().M0(findPreference("ca_interface"));
                }
                if (findPreference("svn") != null) {
                    getPreferenceScreen().M0(findPreference("svn"));
                }
                if (findPreference("operator_tool") != null) {
                    getPreferenceScreen().M0(findPreference("operator_tool"));
                }
                if (findPreference("lab_test_mode") != null) {
                    getPreferenceScreen().M0(findPreference("lab_test_mode"));
                }
            }
            // Limited builds return here, so modem_task_heap and subsystem_dump_ui stay visible on
            // them.
            if (isLimitedBuild)
                return;
            if (findPreference("modem_task_heap") != null) {
                getPreferenceScreen().M0(findPreference("modem_task_heap"));
            }
            if (findPreference("subsystem_dump_ui") != null) {
                getPreferenceScreen().M0(findPreference("subsystem_dump_ui"));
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
