/*
 * Shows and toggles SA support for the secondary card slot through the telephony manager, and
 * refreshes the button label on create, on resume and after each click.
 */
package com.oplus.engineernetwork.register.secondarycardsa;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.engineer.telephony.OplusTelephonyManager2;

public class SecondaryCardSaSwitchActivity extends Activity implements  View.OnClickListener {
    private boolean mSecondaryCardSaStatus;
    private Button mSwitch;
    private OplusTelephonyManager2 saManager;

    private void log(String s) {
        Log.d("SecondaryCardSaSwitchActivity", s);
    }

    /**
     * When the slot cannot support SA, the button is disabled and a toast is shown, but the
     * current setting is still read and displayed. The cached status feeds the next toggle.
     */
    private void updateSaStatus() {
        if (!this.saManager.canSupSlotSaSupport()) {
            this.mSwitch.setEnabled(false);
            Toast.makeText(this, "Secondary card not support SA!", Toast.LENGTH_LONG).show();
        }
        if (this.saManager.getSupSlotSaSupport()) {
            this.mSecondaryCardSaStatus = true;
            this.mSwitch.setText(R.string.autoanswer_enabled);
        } else {
            this.mSecondaryCardSaStatus = false;
            this.mSwitch.setText(R.string.autoanswer_disabled);
        }
        log("updateSaStatus mSecondaryCardSaStatus");
    }

    @Override
    public void onClick(View view) {
        // Writes the inverse of the cached status, then re-reads it so the label shows what
        // actually took effect.
        if (view.getId() == R.id.sec_sa_switch_button) {
            this.saManager.setSupSlotSaSupport(!this.mSecondaryCardSaStatus);
            updateSaStatus();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        log("onCreate");
        setContentView(R.layout.activity_secondary_card_sa_switch);
        this.saManager = OplusTelephonyManager2.getInstance(this);
        this.mSwitch = (Button) findViewById(R.id.sec_sa_switch_button);
        this.mSwitch.setOnClickListener(this);
        updateSaStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-reads the setting each time the screen returns, so the label matches the manager.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateSaStatus();
    }
}
