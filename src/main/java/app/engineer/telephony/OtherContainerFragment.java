/*
 * Builds the "other" tools preference screen from fragment_others_container and removes entries
 * according to build flags read once at class load. Engineer builds drop device_manager,
 * modem_task_heap, ca_interface, operator_tool and subsystem_dump_ui, and they also drop svn and
 * lab_test_mode unless the variant is debug or test. Other builds drop ca_interface, svn,
 * operator_tool and lab_test_mode outside debug and test variants, then drop modem_task_heap and
 * subsystem_dump_ui unless the build is limited. The remaining lifecycle overrides only call
 * through to the base class.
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
 * 其他管理页面
 */
public class OtherContainerFragment extends BasePreferenceFragment {
    /**
     * Static finals are evaluated once when the class loads, so these flags stay fixed for the
     * life of the process.
     */
    private static final boolean isEngineerBuild = PlatformUtils.isEngineerBuild();
    private static final boolean isLimitedBuild = FeatureUtils.isLimitedBuild();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Removals must follow this inflation; each one checks findPreference first, so a key
        // absent from the XML is skipped.
        addPreferencesFromResource(R.xml.fragment_others_container);
        if (isEngineerBuild) {
            if (findPreference("device_manager") != null) {
                getPreferenceScreen().removePreference(findPreference("device_manager"));
            }
            if (findPreference("modem_task_heap") != null) {
                getPreferenceScreen().removePreference(findPreference("modem_task_heap"));
            }
            if (findPreference("ca_interface") != null) {
                getPreferenceScreen().removePreference(findPreference("ca_interface"));
            }
            // In an engineer build, svn and lab_test_mode survive only for debug or test variants.
            if (!FeatureUtils.isDebugVariant() && !FeatureUtils.isTestVariant()) {
                if (findPreference("svn") != null) {
                    getPreferenceScreen().removePreference(findPreference("svn"));
                }
                if (findPreference("lab_test_mode") != null) {
                    getPreferenceScreen().removePreference(findPreference("lab_test_mode"));
                }
            }
            if (findPreference("operator_tool") != null) {
                getPreferenceScreen().removePreference(findPreference("operator_tool"));
            }
            if (findPreference("subsystem_dump_ui") != null) {
                getPreferenceScreen().removePreference(findPreference("subsystem_dump_ui"));
            }

        } else {
            if (!FeatureUtils.isDebugVariant() && !FeatureUtils.isTestVariant()) {
                if (findPreference("ca_interface") != null) {
                    getPreferenceScreen().removePreference(findPreference("ca_interface"));
                }
                if (findPreference("svn") != null) {
                    getPreferenceScreen().removePreference(findPreference("svn"));
                }
                if (findPreference("operator_tool") != null) {
                    getPreferenceScreen().removePreference(findPreference("operator_tool"));
                }
                if (findPreference("lab_test_mode") != null) {
                    getPreferenceScreen().removePreference(findPreference("lab_test_mode"));
                }
            }
            // Limited builds return here and keep modem_task_heap and subsystem_dump_ui, while
            // every other non-engineer build removes both.
            if (isLimitedBuild)
                return;
            if (findPreference("modem_task_heap") != null) {
                getPreferenceScreen().removePreference(findPreference("modem_task_heap"));
            }
            if (findPreference("subsystem_dump_ui") != null) {
                getPreferenceScreen().removePreference(findPreference("subsystem_dump_ui"));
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
