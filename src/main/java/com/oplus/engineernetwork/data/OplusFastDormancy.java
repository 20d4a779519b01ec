/*
 * Shows the fast dormancy setting from SystemPropertyUtil in a checkbox. Each change the user
 * makes writes "true" or "false" through SystemPropertyUtil and then reboots the device through
 * PowerManager. The listener is attached only between onResume and onPause, so setting the
 * checkbox in onCreate does not trigger a write and a reboot.
 */
package com.oplus.engineernetwork.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

public class OplusFastDormancy extends Activity {
    private CheckBox dormancySwitch;

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            logDebug("onCheckedChanged isChecked:" + isChecked);
            SystemPropertyUtil.setFastDormancy(isChecked ? "true" : "false");
            // The write is followed at once by a reboot with an empty reason string, so every
            // toggle restarts the device.
            PowerManager pm = (PowerManager) getSystemService("power");
             pm.reboot("");
        }
    };

    private void logDebug(String info) {
        Log.d("OplusFastDormancy", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oplus_fastdormancy);

        dormancySwitch = (CheckBox) findViewById(R.id.switch_fastdormancy);
        logDebug("onCreate :" + SystemPropertyUtil.isFastDormancyEnabled());
        // Runs before onResume attaches the listener, so showing the stored value does not count
        // as a user change.
        dormancySwitch.setChecked(SystemPropertyUtil.isFastDormancyEnabled());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener while paused keeps any check-state change made outside the resumed
        // window from writing the property and rebooting.
        dormancySwitch.setOnCheckedChangeListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dormancySwitch.setOnCheckedChangeListener(checkedListener);
    }
}
