/*
 * Switches data limiting on or off by writing "1" or "0" to the System string setting
 * "oplus.radio.data_limit_config". Each click writes the setting and then reads it back through
 * isDataLimitEnabled. updateDataLimitButtons then enables only the button that would change the
 * current state. onCreate performs the same read, so the buttons match the stored value on entry.
 */
package com.oplus.engineernetwork.data;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.oplus.engineernetwork.R;

public class OplusDataLimitActivity extends Activity {
    private Button enableButton;
    private Button disableButton;

    private boolean isDataLimitEnabled() {
        String dataLimitConfig = Settings.System.getString(getContentResolver(), "oplus.radio.data_limit_config");
        // Default to enable when the Config value is null or empty
        return TextUtils.isEmpty(dataLimitConfig) ? true : !dataLimitConfig.startsWith("0");
    }

    private void onEnableClick(View view) {
        setEngineerConfig(Boolean.TRUE);
        // Reading back after the write means that if putString fails, the buttons still show the
        // value actually stored.
        updateDataLimitButtons(isDataLimitEnabled());
    }

    private void onDisableClick(View view) {
        setEngineerConfig(Boolean.FALSE);
        updateDataLimitButtons(isDataLimitEnabled());
    }

    /**
     * Callers pass only Boolean.TRUE or Boolean.FALSE, which the conditional unboxes to choose "1"
     * or "0".
     */
    private  boolean setEngineerConfig(Boolean enabled) {
        Log.d("OplusDataLimitActivity", "setEngineerConfig" + enabled);
        return Settings.System.putString(getContentResolver(), "oplus.radio.data_limit_config", (enabled ? "1" : "0"));
    }

    private void updateDataLimitButtons(boolean isEnabled) {
        Log.d("OplusDataLimitActivity", "updateDataLimitEnable " + isEnabled);
        // Exactly one of the two buttons is enabled at any time, so clicking the button for the
        // state already in force is not possible.
        if (isEnabled) {
            enableButton.setEnabled(false);
            disableButton.setEnabled(true);
        } else {
            enableButton.setEnabled(true);
            disableButton.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oplus_data_limit);
        enableButton = (Button) findViewById(R.id.dataLimitEnableButton);
        disableButton = (Button) findViewById(R.id.dataLimitDisableButton);
        enableButton.setOnClickListener(v -> this.onEnableClick(v));
        disableButton.setOnClickListener(v -> this.onDisableClick(v));
        updateDataLimitButtons(isDataLimitEnabled());
    }
}
