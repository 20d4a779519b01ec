/*
 * Engineering screen for a signal smoothing switch that SystemPropertyUtil stores as the string
 * "1" or "0". onCreate checks the radio button that matches the current value. Pressing the set
 * button writes the value chosen by the on radio, then asks the activity manager to kill the
 * com.android.phone process for uid 1001.
 */
package com.oplus.engineernetwork.register;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

public class OplusSignalSmooth extends Activity {
    private RadioButton mOffRadio;
    private RadioButton mOnRadio;

    private boolean isSmoothOn() {
        // Only the exact string "1" reads as on. The getter must return non-null, because equals
        // is called on its result.
        String s = SystemPropertyUtil.getSignalSmooth();
        return s.equals("1");
    }

    public static void killProcess(String processName, int uid) {
        // A RemoteException is swallowed, so the caller is never told whether the kill happened.
        try {
            ActivityManagerNative.getDefault().killApplicationProcess(processName, uid);
        } catch (RemoteException e) {
        }
    }

    private void setSignalSmooth(boolean isEnabled) {
        SystemPropertyUtil.setSignalSmooth(isEnabled ? "1" : "0");
        killProcess("com.android.phone", 1001);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_smooth);
        this.mOnRadio = (RadioButton) findViewById(R.id.signal_smooth_on_radio);
        this.mOffRadio = (RadioButton) findViewById(R.id.signal_smooth_off_radio);
        (isSmoothOn() ? this.mOnRadio : this.mOffRadio).setChecked(true);
        Button setButton = (Button) findViewById(R.id.signal_smooth_set_button);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                OplusSignalSmooth oplusSignalSmooth = OplusSignalSmooth.this;
                oplusSignalSmooth.setSignalSmooth(oplusSignalSmooth.mOnRadio.isChecked());
            }
        });
    }
}
