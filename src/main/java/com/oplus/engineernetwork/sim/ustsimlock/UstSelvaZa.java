/*
 * Preference screen that shows three SIM lock states: modem secure boot, SIM lock fuse and SIM
 * lock. onCreate loads the preference layout, creates a UstSelvaZaPresenter with itself as view
 * and sends the lock-status and fuse requests. Answers arrive later through the SelvaZaView
 * callbacks, which map each value to a summary and an enabled state. A single fuse reply fills
 * both the secure boot row and the fuse row. onDestroy releases the presenter.
 */
package com.oplus.engineernetwork.sim.ustsimlock;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.oplus.engineernetwork.R;

import telephony.selvaza.SelvaZaView;

public class UstSelvaZa extends PreferenceActivity implements SelvaZaView {
    private static final String TAG = "UstSelvaZa";

    private UstSelvaZaPresenter mPresenter;

    private void logInfo(String info) {
        Log.i(TAG, info);
    }

    private void logDebug(String info) {
        Log.d(TAG, info);
    }

    /**
     * load test preference
     */
    private void initPreferences() {
        logDebug("loadTestPreference");
        // Both requests are asynchronous; results arrive later through the SelvaZaView callbacks.
        mPresenter.requestSelvaZaStatus();
        mPresenter.requestFuseStatus();
    }

    /**
     * Keys missing from the loaded resource are skipped silently.
     */
    private void setPreferenceSummary(String prefKey, String summary) {
        Preference pref = findPreference(prefKey);
        if (pref != null) {
            pref.setSummary(summary);
        }
    }

    /**
     * Expects the key to exist, since the looked-up preference is used without a null check.
     */
    private void setPreferenceEnabled(String prefKey, boolean enabled) {
        Preference preference = findPreference(prefKey);
        preference.setEnabled(enabled);
        // Disabled rows are also drawn greyed out.
        preference.setShouldDisableView(!enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded before the requests go out, so the callbacks can find the
        // rows by key.
        addPreferencesFromResource(R.layout.activity_ust_sim_lock);
        mPresenter = new UstSelvaZaPresenter(this, this);
        initPreferences();
    }

    @Override
    public void onSecureBootStatus(int modemSecureBootStatus, int selvaZaFuseStatus) {
        logInfo("ust secBoot =" + modemSecureBootStatus + ",fuseStatus = " + selvaZaFuseStatus);
        // Value 0 shows off and disables the row, 1 shows on and enables it, and anything else,
        // such as -1 from a 0xFF byte, shows unknown and disabled.
        if (modemSecureBootStatus == 0) {
            setPreferenceSummary("modem_secure_boot", getString(R.string.secure_boot_off));
            setPreferenceEnabled("modem_secure_boot",false);
        } else if (modemSecureBootStatus == 1) {
            setPreferenceSummary("modem_secure_boot", getString(R.string.secure_boot_on));
            setPreferenceEnabled("modem_secure_boot",true);
        } else {
            setPreferenceSummary("modem_secure_boot", getString(R.string.unknown));
            setPreferenceEnabled("modem_secure_boot",false);
        }

        // 0: Disabled;  1: Enabled
        if (selvaZaFuseStatus == 0) {
            setPreferenceSummary("sim_lock_fuse", getString(R.string.secure_boot_off));
            setPreferenceEnabled("sim_lock_fuse",false);
        } else if (selvaZaFuseStatus == 1) {
            setPreferenceSummary("sim_lock_fuse", getString(R.string.secure_boot_on));
            setPreferenceEnabled("sim_lock_fuse",true);
        } else {
            setPreferenceSummary("sim_lock_fuse", getString(R.string.unknown));
            setPreferenceEnabled("sim_lock_fuse",false);
        }
    }

    @Override
    public void onSelvaZaStatus(int selvaZaStatus) {
        logInfo("ust lockStatus: = " + selvaZaStatus);
        // The presenter passes -1 when the reply held no lock status object, which lands in the
        // unknown branch.
        if (selvaZaStatus == 0) {
            setPreferenceSummary("sim_lock", getString(R.string.secure_boot_off));
            setPreferenceEnabled("sim_lock",false);
        } else if (selvaZaStatus == 1) {
            setPreferenceSummary("sim_lock", getString(R.string.secure_boot_on));
            setPreferenceEnabled("sim_lock",true);
        } else {
            setPreferenceSummary("sim_lock", getString(R.string.unknown));
            setPreferenceEnabled("sim_lock",false);
        }
    }

    /**
     * Left empty because this screen never requests category data.
     */
    @Override
    public void onCategoryData(String categoryData) {

    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        mPresenter.release();
    }
}
