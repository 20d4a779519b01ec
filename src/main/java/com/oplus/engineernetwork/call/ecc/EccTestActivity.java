/*
 * Builds one preference per SIM slot that TelephonyManager reports. Only slots with a ready SIM
 * and a positive MCC are shown, and SIM 1 is shown anyway when none qualify. Tapping a slot opens
 * AllEccListActivity with the slot's title and its index as phoneId. keys holds one key per slot
 * in slot order, which links each preference back to its phone id.
 */
package com.oplus.engineernetwork.call.ecc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.engineernetwork.R;

import java.util.ArrayList;

public class EccTestActivity extends PreferenceActivity  implements Preference.OnPreferenceChangeListener {
    private Context context;
    /**
     * keys.get(i) is the key for slot i, so keys.indexOf(key) turns a preference back into its
     * phone id.
     */
    private ArrayList<String> keys;
    private int visibleCount = 0;
    private Preference[] simPreferences;

    private TelephonyManager telephonyManager;
    private EccTestManager[] phoneConfigs;

    private void trace(String key) {
        // Debug tracing is disabled.
    }

    private void logInfo(String msg) {
        Log.i("EccTestActivity", msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.oplus_ecc_main);
        context = getBaseContext();
        telephonyManager = TelephonyManager.from(context);
        PreferenceScreen preferencescreen = getPreferenceScreen();

        if (telephonyManager != null && preferencescreen != null) {
            int phoneCount = telephonyManager.getPhoneCount();
            simPreferences = new Preference[phoneCount];
            keys = new ArrayList<String>();

            // One EccTestManager per slot, taken from getInstance with the slot index.
            phoneConfigs = new EccTestManager[phoneCount];
            visibleCount = 0;

            for (int i = 0; i < phoneCount; i++) {
                phoneConfigs[i] = EccTestManager.getInstance(i);
                int mcc = phoneConfigs[i].getMcc(i);

                trace("mcc[" + i + "] = " + mcc);
                keys.add("key_sim_pre" + i);
                simPreferences[i] = new Preference(context);
                simPreferences[i].setKey(keys.get(i));
                simPreferences[i].setTitle("SIM " + (i + 1));

                simPreferences[i].setOnPreferenceChangeListener(this);

                // Only SIMs that are ready and report a valid MCC are listed
                if (!phoneConfigs[i].isSimReady(i) || mcc <= 0 || simPreferences[i] == null) {
                    continue;
                }

                preferencescreen.addPreference(simPreferences[i]);
                visibleCount++;

            }

            // With no qualifying SIM, SIM 1 is still listed, so the screen is never left empty.
            if (visibleCount == 0 && simPreferences[0] != null) {
                preferencescreen.addPreference(simPreferences[0]);
                visibleCount++;
            }
        } else {
            // Without a TelephonyManager or a preference screen there is nothing to list, so the
            // activity closes.
            finish();
        }
        logInfo("onCreate");
    }

    /**
     * Accepts any change for a preference that has a key and rejects one without a key. Nothing is
     * stored.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        String key = preference.getKey();
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        int index = keys.indexOf(key);
        trace(key + ", onPreferenceChange " + preference.getTitle());

        return true;
    }

    /**
     * Opens AllEccListActivity with the slot title as "new_title" and the slot index as phoneId;
     * for example, "key_sim_pre1" gives phoneId 1. Because the request code is negative, this
     * works like startActivity and no result comes back.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == null) {
            return false;
        }
        Intent intent = new Intent();

        String name = (String) preference.getTitle();
        String key = preference.getKey();
        intent.setComponent(new ComponentName("com.oplus.engineernetwork",
                "com.oplus.engineernetwork.call.ecc.AllEccListActivity"));
        intent.putExtra("new_title", name);
        intent.putExtra("phoneId", TextUtils.isEmpty(key) ? 0 : keys.indexOf(key));

        trace(key + ", startActivity AllEccListActivity");
        startActivityForResult(intent, -1);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
