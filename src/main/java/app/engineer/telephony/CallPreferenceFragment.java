/*
 * Call settings screen: loads the call preference XML and then drops entries that do not apply.
 * "filter_csfb" is removed on MTK platforms, and "nr_option" is removed when the VoNR switch flag
 * is off. Both flags are static finals read once when the class loads, so a later change to the
 * underlying value is not seen in the same process. Every lifecycle override only delegates to the
 * base class, which handles enabling and tap navigation.
 */
package app.engineer.telephony;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.engineernetwork.R;

import util.FeatureFlags;
import util.SystemPropertyUtil;

/**
 * This Fragment mainly  allow configuration of call-related settings
 * and feature of preference list of CALL type.
 */
public class CallPreferenceFragment  extends BasePreferenceFragment{

    //true:mtk chip
    private static final boolean isMtk = SystemPropertyUtil.isMtkPlatform();
    /**
     * Example: with this false, the "nr_option" entry is removed from the screen.
     */
    private static final boolean isVonrSwitchEnabled = FeatureFlags.isVonrSwitchEnabled();

    private void logMessage(String msg) {
        Log.d("CallFragment",msg);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        // Logs both platform flags so the entries that will be removed can be seen in the log.
        logMessage("onCreatePreferences isMtk:" + isMtk + ",isEnableVonrSwitch:" + isVonrSwitchEnabled);
        addPreferencesFromResource(R.xml.fragment_call_container);
        // The null check keeps the removal harmless if the XML lacks that key; removal happens
        // before onViewCreated, so a removed entry never reaches the base enable pass.
        if (isMtk && findPreference("filter_csfb") != null) {
            getPreferenceScreen().removePreference(findPreference("filter_csfb"));
        }
        // Independent of the MTK check, so on an MTK device with the flag off both entries are
        // removed.
        if (!isVonrSwitchEnabled && findPreference("nr_option") != null) {
            getPreferenceScreen().removePreference(findPreference("nr_option"));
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
