/*
 * Engineering screen that switches a light-optimisation mode stored through SystemPropertyUtil,
 * using a pair of buttons where only the one that would change the current state is enabled.
 * onCreate inflates the layout, makes this activity the click listener of both buttons and syncs
 * them once. Each click writes the mode as 1 or 0 and then reads it back to refresh the buttons,
 * so the buttons show the stored value, not only the requested one.
 */
package com.oplus.engineernetwork.register;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

public class FivegPowerOpt extends Activity implements View.OnClickListener {
    private Button mLightOptDisableButton;
    private Button mLightOptEnableButton;

    private void log(String msg) {
        Log.d("FivegPowerOpt", msg);
    }

    /**
     * Enables exactly one button: when the mode reads as on, enable is greyed out and disable is
     * active, and the reverse when it is off. Both button fields must already be set, so this may
     * run only after onCreate has found them.
     */
    private void refreshLightOptEnableButton() {
        log("refreshLightOptEnableButton");
        boolean isOn = isLightOptOn(this);
        this.mLightOptEnableButton.setEnabled(!isOn);
        this.mLightOptDisableButton.setEnabled(true == isOn);
    }

    /**
     * Any stored value other than 1 counts as off. The context argument only serves the null
     * check, because the read itself always uses this activity.
     */
    public boolean isLightOptOn(Context context) {
        log("isCurrentLightOptOn");
        if (context == null) {
            return false;
        }
        return SystemPropertyUtil.getLightOptMode(this) == 1;
    }

    public void setLightOptEnable(Context context, boolean isOn) {
        log("setLigthOptEnable isOn:" + isOn);
        if (context == null) {
            return;
        }
        SystemPropertyUtil.setLightOptMode(this, isOn ? 1 : 0);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        boolean enable;
        switch (view.getId()) {
            case R.id.light_opt_disable:
                log("onClick light_opt disable");
                enable = false;
                break;
            case R.id.light_opt_enable:
                log("onClick light_opt enable");
                enable = true;
                break;
            // Clicks from any other view return here, before anything is written or refreshed.
            default:
                return;
        }
        setLightOptEnable(this, enable);
        // The refresh reads the mode back, so if the write did not take effect the buttons keep
        // their previous state.
        refreshLightOptEnableButton();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fiveg_power_opt);
        this.mLightOptEnableButton = (Button) findViewById(R.id.light_opt_enable);
        this.mLightOptDisableButton = (Button) findViewById(R.id.light_opt_disable);
        this.mLightOptEnableButton.setOnClickListener(this);
        this.mLightOptDisableButton.setOnClickListener(this);
        refreshLightOptEnableButton();
    }
}
