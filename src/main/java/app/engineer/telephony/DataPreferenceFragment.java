package app.engineer.telephony;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

/**
 * This Fragment mainly  allow configuration of data-related settings
 * and feature of PreferenceCategory of Data type.
 */
public class DataPreferenceFragment  extends BasePreferenceFragment{
    /**
     * Evaluated once per process, when the class is loaded.
     */
    private static final boolean isMtk = SystemPropertyUtil.isMtkPlatform();

    @Override
    public void v0(Bundle bundle) {
        super.v0(bundle);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        // The removals below depend on the screen built from this resource.
        V1(R.xml.fragment_data_container);
        // Fast dormancy and tcpdump entries are hidden on MTK platforms; other platforms keep the
        // full list.
        if(isMtk) {
            // Guarded so that a layout without the key is left unchanged.
            if (h("network_fastdormancy") != null) {
                a2().M0(h("network_fastdormancy"));
            }
            if (h("tcpdump_config") != null) {
                a2().M0(h("tcpdump_config"));
            }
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
