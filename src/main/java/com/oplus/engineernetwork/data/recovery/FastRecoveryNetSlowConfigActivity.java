/*
 * Editor for a NetworkSlowConfig: four switches and eleven numeric fields map one to one onto its
 * fields, filled from NetworkSlowConfig.loadFromSystem and written through applyConfig. The read
 * button reloads from the system. The set button parses the form into a config, rejects it if
 * isConfigValid fails, applies it, and one second later reloads from the system so the screen
 * shows the values in effect. The views list holds every input plus both buttons, so a read or set
 * can lock the whole form while it works.
 */
package com.oplus.engineernetwork.data.recovery;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import java.util.ArrayList;
import java.util.Iterator;

public class FastRecoveryNetSlowConfigActivity extends Activity {
    private Handler handler;
    private Switch networkSlowSwitch;
    private Switch close5GNrSwitch;
    private Switch close5gSwitch;
    private Switch reSetupDataSwitch;
    private EditText checkIntervalEditText;
    private EditText countThresholdEditText;
    private EditText highScoreEditText;
    private EditText lowScoreEditText;
    private EditText effectTimeEditText;
    private EditText actionTimeoutEditText;
    private EditText actionMaxCountEditText;
    private EditText minRxSpeedEditText;
    private EditText minTxSpeedEditText;
    private EditText maxRxSpeedEditText;
    private EditText maxTxSpeedEditText;
    private Button readButton;
    private Button setButton;
    /**
     * Filled once by bindViews in a fixed order; enableViews and disableViews walk it, so a new
     * input must be added here to be locked during a read or set.
     */
    private ArrayList<View> views = new ArrayList<>();

    /**
     * Builds the config only from the UI. An empty or non-numeric field makes Long.parseLong throw
     * NumberFormatException, and a config failing isConfigValid throws a plain Exception, so
     * callers get either a validated config or an exception whose message ends up in the toast.
     */
    private NetworkSlowConfig readConfigFromUi() throws Exception {
        NetworkSlowConfig config = new NetworkSlowConfig();
        config.enabled = this.networkSlowSwitch.isChecked();
        config.rm5gNrEnable = this.close5GNrSwitch.isChecked();
        config.close5gEnable = this.close5gSwitch.isChecked();
        config.cleanUpConnectionEnable = this.reSetupDataSwitch.isChecked();
        config.checkInterval = Long.parseLong(this.checkIntervalEditText.getText().toString());
        config.slowCountThreshold = Long.parseLong(this.countThresholdEditText.getText().toString());
        config.scoreThresholdHigh = Long.parseLong(this.highScoreEditText.getText().toString());
        config.scoreThresholdLow = Long.parseLong(this.lowScoreEditText.getText().toString());
        config.effectInterval = Long.parseLong(this.effectTimeEditText.getText().toString());
        config.actionTimeout = Long.parseLong(this.actionTimeoutEditText.getText().toString());
        config.maxActionCount = Long.parseLong(this.actionMaxCountEditText.getText().toString());
        config.ipRxSpeedMinThreshold = Long.parseLong(this.minRxSpeedEditText.getText().toString());
        config.ipTxSpeedMinThreshold = Long.parseLong(this.minTxSpeedEditText.getText().toString());
        config.ipRxSpeedMaxThreshold = Long.parseLong(this.maxRxSpeedEditText.getText().toString());
        config.ipTxSpeedMaxThreshold = Long.parseLong(this.maxTxSpeedEditText.getText().toString());
        if (!config.isConfigValid()) {
            throw new Exception("config is invalid!!");
        }
        return config;
    }

    /**
     * Must run after setContentView, because every findViewById resolves against that layout. The
     * listeners it attaches are field initialisers and already exist by the time onCreate calls
     * this.
     */
    private void bindViews() {
        this.networkSlowSwitch = (Switch) findViewById(R.id.networkSlowSwitch);
        this.close5GNrSwitch = (Switch) findViewById(R.id.close5GNrSwitch);
        this.close5gSwitch = (Switch) findViewById(R.id.close5gSwtich);
        this.reSetupDataSwitch = (Switch) findViewById(R.id.reSetupDataSwitch);
        this.checkIntervalEditText = (EditText) findViewById(R.id.editSlowCheckIntvl);
        this.countThresholdEditText = (EditText) findViewById(R.id.editSlowCountTh);
        this.highScoreEditText = (EditText) findViewById(R.id.editSlowHighScore);
        this.lowScoreEditText = (EditText) findViewById(R.id.editSlowLowScore);
        this.effectTimeEditText = (EditText) findViewById(R.id.editSlowEffectTime);
        this.actionTimeoutEditText = (EditText) findViewById(R.id.editSlowActionTimeout);
        this.actionMaxCountEditText = (EditText) findViewById(R.id.editSlowActionMaxCount);
        this.minRxSpeedEditText = (EditText) findViewById(R.id.editSlowMinRxSpeed);
        this.minTxSpeedEditText = (EditText) findViewById(R.id.editSlowMinTxSpeed);
        this.maxRxSpeedEditText = (EditText) findViewById(R.id.editSlowMaxRxSpeed);
        this.maxTxSpeedEditText = (EditText) findViewById(R.id.editSlowMaxTxSpeed);
        this.readButton = (Button) findViewById(R.id.buttonSlowRead);
        this.setButton = (Button) findViewById(R.id.buttonSlowSet);
        this.readButton.setOnClickListener(this.readClickListener);
        this.setButton.setOnClickListener(this.setClickListener);
        this.views.add(this.networkSlowSwitch);
        this.views.add(this.close5GNrSwitch);
        this.views.add(this.close5gSwitch);
        this.views.add(this.reSetupDataSwitch);
        this.views.add(this.checkIntervalEditText);
        this.views.add(this.countThresholdEditText);
        this.views.add(this.highScoreEditText);
        this.views.add(this.lowScoreEditText);
        this.views.add(this.effectTimeEditText);
        this.views.add(this.actionTimeoutEditText);
        this.views.add(this.actionMaxCountEditText);
        this.views.add(this.minRxSpeedEditText);
        this.views.add(this.minTxSpeedEditText);
        this.views.add(this.maxRxSpeedEditText);
        this.views.add(this.maxTxSpeedEditText);
        // Both buttons are in the list, so a set disables them too, and a second set cannot start
        // until the delayed reload re-enables the form.
        this.views.add(this.readButton);
        this.views.add(this.setButton);
    }

    /**
     * Re-enables every view in the list, including the read and set buttons.
     */
    private void enableViews() {
        Iterator<View> it = this.views.iterator();
        while (it.hasNext()) {
            View v = it.next();
            v.setEnabled(true);
        }
    }

    private void disableViews() {
        Iterator<View> it = this.views.iterator();
        while (it.hasNext()) {
            View v = it.next();
            v.setEnabled(false);
        }
    }

    /**
     * Duration 0 is Toast.LENGTH_SHORT.
     */
    private void showToast(String message) {
        Toast.makeText(this, message, 0).show();
    }

    /**
     * Mirror of readConfigFromUi: each long is written as decimal text, so a checkInterval of 5000
     * becomes "5000" and parses back to the same value.
     */
    private void fillViews(NetworkSlowConfig config) {
        this.networkSlowSwitch.setChecked(config.enabled);
        this.close5GNrSwitch.setChecked(config.rm5gNrEnable);
        this.close5gSwitch.setChecked(config.close5gEnable);
        this.reSetupDataSwitch.setChecked(config.cleanUpConnectionEnable);
        this.checkIntervalEditText.setText(String.valueOf(config.checkInterval));
        this.countThresholdEditText.setText(String.valueOf(config.slowCountThreshold));
        this.highScoreEditText.setText(String.valueOf(config.scoreThresholdHigh));
        this.lowScoreEditText.setText(String.valueOf(config.scoreThresholdLow));
        this.effectTimeEditText.setText(String.valueOf(config.effectInterval));
        this.actionTimeoutEditText.setText(String.valueOf(config.actionTimeout));
        this.actionMaxCountEditText.setText(String.valueOf(config.maxActionCount));
        this.minRxSpeedEditText.setText(String.valueOf(config.ipRxSpeedMinThreshold));
        this.minTxSpeedEditText.setText(String.valueOf(config.ipTxSpeedMinThreshold));
        this.maxRxSpeedEditText.setText(String.valueOf(config.ipRxSpeedMaxThreshold));
        this.maxTxSpeedEditText.setText(String.valueOf(config.ipTxSpeedMaxThreshold));
    }

    /**
     * Loads and fills synchronously on the main thread, with the disable and enable calls around
     * that work.
     */
    private View.OnClickListener readClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                FastRecoveryNetSlowConfigActivity.this.disableViews();
                NetworkSlowConfig config = NetworkSlowConfig.loadFromSystem(FastRecoveryNetSlowConfigActivity.this);
                FastRecoveryNetSlowConfigActivity.this.fillViews(config);
                FastRecoveryNetSlowConfigActivity.this.enableViews();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("FastRecoveryNetSlowConfigActivity", "read data failed!: ");
                FastRecoveryNetSlowConfigActivity.this.showToast("read data failed:" + e.getMessage());
            }
        }
    };
    /**
     * Locks the form, then parses, validates and applies in one try block. The first failure, for
     * example a blank min Rx field, jumps to the catch, which logs it and shows a toast with the
     * exception message, and nothing is applied.
     */
    private View.OnClickListener setClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                FastRecoveryNetSlowConfigActivity.this.disableViews();
                NetworkSlowConfig config = FastRecoveryNetSlowConfigActivity.this.readConfigFromUi();
                boolean ret = NetworkSlowConfig.applyConfig(FastRecoveryNetSlowConfigActivity.this, config);
                // A false return from applyConfig is turned into an exception so it reaches the
                // same failure toast.
                if (!ret) {
                    throw new Exception("config invalid!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("FastRecoveryNetSlowConfigActivity", "set data failed!");
                FastRecoveryNetSlowConfigActivity.this.showToast("set data failed!" + e.getMessage());
            }
            // Posted after success and failure alike: one second later the form is refilled from
            // the system and unlocked, so rejected edits are replaced by the values actually in
            // effect.
            FastRecoveryNetSlowConfigActivity.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetworkSlowConfig config = NetworkSlowConfig.loadFromSystem(FastRecoveryNetSlowConfigActivity.this);
                    FastRecoveryNetSlowConfigActivity.this.fillViews(config);
                    FastRecoveryNetSlowConfigActivity.this.enableViews();
                }
            }, 1000L);
        }
    };

    /**
     * bindViews runs before fillViews so the fields exist, and the handler is created before any
     * set click can post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_recovery_net_slow_config);
        bindViews();
        this.handler = new Handler(Looper.getMainLooper());
        // Initial fill straight from the system; the form starts enabled.
        NetworkSlowConfig config = NetworkSlowConfig.loadFromSystem(this);
        fillViews(config);
    }
}
