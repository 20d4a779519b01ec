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
     * Read once at class load, so a change to the flag takes effect only after the process
     * restarts.
     */
    private static final boolean isVonrSwitchEnabled = FeatureFlags.isVonrSwitchEnabled();

    private void logMessage(String msg) {
        Log.d("CallFragment",msg);
    }

    @Override
    public void v0(Bundle bundle) {
        super.v0(bundle);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        logMessage("onCreatePreferences isMtk:" + isMtk + ",isEnableVonrSwitch:" + isVonrSwitchEnabled);
        // The layout must be inflated first, because the lookups below search the screen it
        // builds.
        V1(R.xml.fragment_call_container);
        // The null check keeps removal from failing when the container layout lacks this key.
        if (isMtk && h("filter_csfb") != null) {
            // On MTK platforms the CSFB filter entry is removed from the top-level screen.
            a2().M0(h("filter_csfb"));
        }
        // The NR option stays only when the VoNR switch feature is enabled.
        if (!isVonrSwitchEnabled && h("nr_option") != null) {
            a2().M0(h("nr_option"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void A0() {
        super.A0();
    }

    @Override
    public void C0() {
        super.C0();
    }

    @Override
    public void D0() {
        super.D0();
    }

    @Override
    public void L0() {
        super.L0();
    }

    @Override
    public void Q0() {
        super.Q0();
    }

    @Override
    public void S0() {
        super.S0();
    }

    @Override
    public void T0() {
        super.T0();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
