/*
 * Two buttons turn a thermal control off and on through a ThermalControl created in onCreate.
 * Nothing is read back, so the screen never shows the current state.
 */
package com.oplus.engineernetwork.register.smart5gthermalcontrol;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.oplus.engineernetwork.R;

import s2.ThermalControl;

public class Smart5gThermalControlActivity extends Activity implements View.OnClickListener {
    private Button mClose;
    private Button mOpen;
    private ThermalControl mThermalControl;

    private void log(String s) {
        Log.d("Smat5gThermalControlActivity", s);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.thermal_contral_close:
                this.mThermalControl.setControlEnabled(0, false);
                return;
            case R.id.thermal_contral_open:
                this.mThermalControl.setControlEnabled(0, true);
                return;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        log("onCreate");
        setContentView(R.layout.activity_smart_5g_thermal_contral);
        // Created before the listeners are set, so onClick can use it without a null check.
        this.mThermalControl = new ThermalControl(this);
        this.mClose = (Button) findViewById(R.id.thermal_contral_close);
        this.mOpen = (Button) findViewById(R.id.thermal_contral_open);
        this.mClose.setOnClickListener(this);
        this.mOpen.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
