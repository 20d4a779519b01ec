/*
 * Shows a single preference that, when clicked, sends a fixed seven-byte payload as telephony
 * event 2005 through OplusTelephonyManager2, then writes success or an error code into the
 * preference summary.
 */
package com.oplus.engineernetwork.rf.nvbackupui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import app.engineer.telephony.OplusTelephonyManager2;

import com.oplus.engineernetwork.R;

public class ClearAcqDbActivity extends PreferenceActivity {
    private OplusTelephonyManager2 acqDbManager;
    private Preference clearAcqPref;
    /**
     * Bit flags of failures, where bit value 2 marks an IllegalArgumentException. Nothing resets
     * this field, so once a bit is set every later click shows the error.
     */
    private int errorCode = 0;

    private void log(String message) {
        Log.d("ClearAcqDb", message);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.acqDbManager = OplusTelephonyManager2.getInstance(this);
        addPreferencesFromResource(R.xml.qti_clear_acq_db);
        this.clearAcqPref = findPreference("qti_clear_acq_db");
    }

    @Override // android.preference.PreferenceActivity
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference pref) {
        if (pref.getKey().equals("qti_clear_acq_db")) {
            log("onPreferenceTreeClick qti clear acq db");
            // The bytes are passed one per key, value0 to value6, alongside a count of 7.
            byte[] acqBytes = {0, 0, 0, 0, 0, 7, 0};
                try {
                    Bundle data = new Bundle();
                    data.putInt("count", 7);
                    for (int i = 0; i < 7; i++) {
                        data.putByte("value" + i, acqBytes[i]);
                    }
                    this.acqDbManager.requestForTelephonyEvent(0, 2005, data);
                } catch (IllegalArgumentException e) {
                    this.errorCode |= 2;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (this.errorCode != 0) {
                this.clearAcqPref.setSummary("Error code = " + this.errorCode);
            } else {
                this.clearAcqPref.setSummary(R.string.qti_clear_acq_db_succeeded);
            }
        }
        return true;
    }
}
