/*
 * Edits a FastRecoveryDebugConfig: seven switches and two integer fields are filled from
 * FastRecoveryDebugConfig.load, and the set button builds a new config from them and saves it.
 * After a successful save the inputs are locked. One second after any save attempt they are
 * unlocked and reloaded from storage, so the screen shows what is actually stored. The read button
 * reloads without saving.
 */
package com.oplus.engineernetwork.data.recovery;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import fastrecovery.FastRecoveryDebugConfig;

import com.oplus.engineernetwork.R;

public class FastRecoveryDebugActivity extends Activity {
    private Handler handler;
    private Switch ipSwitch;
    private Switch dnsSwitch;
    private Switch ssSwitch;
    private Switch daySwitch;
    private Switch cidSwitch;
    private Switch pingSwitch;
    private Switch fivegSwitch;
    private EditText lteRatEditText;
    private EditText userRatEditText;
    private Button readButton;
    private Button setButton;

    /**
     * Starts from a new config rather than the loaded one, so every saved field comes from the UI;
     * fields not set here keep the constructor's defaults.
     */
    private void saveConfig() {
        try {
            FastRecoveryDebugConfig config = new FastRecoveryDebugConfig();
            config.ipEnabled = this.ipSwitch.isChecked();
            config.dnsEnabled = this.dnsSwitch.isChecked();
            config.ssEnabled = this.ssSwitch.isChecked();
            config.dayEnabled = this.daySwitch.isChecked();
            config.cidEnabled = this.cidSwitch.isChecked();
            config.pingEnabled = this.pingSwitch.isChecked();
            config.fivegEnabled = this.fivegSwitch.isChecked();
            // An empty or non-numeric field makes parseInt throw NumberFormatException here. That
            // skips both save and disableInputs, and the catch shows a long toast starting with
            // save config failed!.
            config.lteRat = Integer.parseInt(this.lteRatEditText.getText().toString());
            config.userRat = Integer.parseInt(this.userRatEditText.getText().toString());
            FastRecoveryDebugConfig.save(this, config);
            disableInputs();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("save config failed! " + e.getMessage());
        }
        // Posted whether or not the save succeeded, so after a failure the typed values are
        // replaced by the stored ones one second later.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FastRecoveryDebugActivity.this.enableInputs();
                FastRecoveryDebugActivity.this.loadConfig();
            }
        }, 1000L);
    }

    /**
     * Covers only the switches and the two text fields; the read and set buttons are not touched.
     */
    private void disableInputs() {
        this.ipSwitch.setEnabled(false);
        this.dnsSwitch.setEnabled(false);
        this.ssSwitch.setEnabled(false);
        this.daySwitch.setEnabled(false);
        this.cidSwitch.setEnabled(false);
        this.pingSwitch.setEnabled(false);
        this.fivegSwitch.setEnabled(false);
        this.lteRatEditText.setEnabled(false);
        this.userRatEditText.setEnabled(false);
    }

    private void enableInputs() {
        this.ipSwitch.setEnabled(true);
        this.dnsSwitch.setEnabled(true);
        this.ssSwitch.setEnabled(true);
        this.daySwitch.setEnabled(true);
        this.cidSwitch.setEnabled(true);
        this.pingSwitch.setEnabled(true);
        this.fivegSwitch.setEnabled(true);
        this.lteRatEditText.setEnabled(true);
        this.userRatEditText.setEnabled(true);
    }

    /**
     * Duration 1 is Toast.LENGTH_LONG.
     */
    private void showToast(String message) {
        Toast.makeText(this, message, 1).show();
    }

    /**
     * Overwrites every input with the stored values, writing the two integers as decimal text, so
     * unsaved edits are lost.
     */
    private void loadConfig() {
        FastRecoveryDebugConfig config = FastRecoveryDebugConfig.load(this);
        this.ipSwitch.setChecked(config.ipEnabled);
        this.dnsSwitch.setChecked(config.dnsEnabled);
        this.ssSwitch.setChecked(config.ssEnabled);
        this.daySwitch.setChecked(config.dayEnabled);
        this.cidSwitch.setChecked(config.cidEnabled);
        this.pingSwitch.setChecked(config.pingEnabled);
        this.fivegSwitch.setChecked(config.fivegEnabled);
        this.lteRatEditText.setText(String.valueOf(config.lteRat));
        this.userRatEditText.setText(String.valueOf(config.userRat));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_recovery_debug);
        // Main-looper handler used only for the delayed unlock and reload after a save.
        this.handler = new Handler(Looper.getMainLooper());
        this.ipSwitch = (Switch) findViewById(R.id.ipDebugSwitch);
        this.dnsSwitch = (Switch) findViewById(R.id.dnsDebugSwitch);
        this.ssSwitch = (Switch) findViewById(R.id.ssDebugSwitch);
        this.daySwitch = (Switch) findViewById(R.id.dayDebugSwitch);
        this.cidSwitch = (Switch) findViewById(R.id.cidDebugSwitch);
        this.pingSwitch = (Switch) findViewById(R.id.pingDebugSwitch);
        this.fivegSwitch = (Switch) findViewById(R.id.fivegDebugSwitch);
        this.lteRatEditText = (EditText) findViewById(R.id.editTextLteRat);
        this.userRatEditText = (EditText) findViewById(R.id.editTextUserRat);
        // Runs only after all nine inputs are bound, since loadConfig writes to each of them.
        loadConfig();
        Button button = (Button) findViewById(R.id.buttonDebugRead);
        this.readButton = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastRecoveryDebugActivity.this.loadConfig();
            }
        });
        Button button2 = (Button) findViewById(R.id.buttonDebugSet);
        this.setButton = button2;
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastRecoveryDebugActivity.this.saveConfig();
            }
        });
    }
}
