/*
 * Preference screen for the MTK RF tool set that, while building its preferences, also switches
 * the persist.sys.adddevdiag system property from "0" to "1".
 */
package app.veldazo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

public class RfToolkitMtkFragment extends PreferenceFragmentCompat {
    private String devDiagValue = "";

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Logs the clicked key, then leaves the click to the default preference handling.
        Log.e("RfToolkitFactoryMtkExt", "onPreferenceTreeClick() preference :" + preference.getKey());
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        addPreferencesFromResource(R.xml.mtk_rf_tool_set);
        // An unset property reads as "0", so an unset value and "0" are both written as "1", and
        // any other value is left alone.
        String c = SystemPropertyUtil.get("persist.sys.adddevdiag", "0");
        // Keeps the value read before any change, so it stays "0" even after the property is set
        // to "1".
        this.devDiagValue = c;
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
        // Logs on every resume before the base class resumes.
        Log.e("RfToolkitFactoryMtkExt", "onResume:RAT_MODE_QUERY_MESSAGE");
        super.onResume();
    }
}
