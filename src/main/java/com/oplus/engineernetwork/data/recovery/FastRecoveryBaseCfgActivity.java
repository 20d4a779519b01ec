package com.oplus.engineernetwork.data.recovery;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import fastrecovery.FastRecoveryConfig;

import com.oplus.engineernetwork.R;

/**
 * Edits the base values of the stored fast recovery config; the enabled flag, which the hub
 * screen switches, is kept as stored.
 */
public class FastRecoveryBaseCfgActivity extends Activity {
    private EditText stallEditText;
    private EditText intervalEditText;
    private EditText dailyCountEditText;

    private void loadConfig() {
        FastRecoveryConfig config = FastRecoveryConfig.load(this);
        stallEditText.setText(String.valueOf(config.stallSeconds));
        intervalEditText.setText(String.valueOf(config.actionInterval));
        dailyCountEditText.setText(String.valueOf(config.maxDailyCount));
    }

    /** Empty or non-numeric text, or a value that is not positive, is not saved. */
    private void saveConfig() {
        boolean saved = false;
        try {
            FastRecoveryConfig config = FastRecoveryConfig.load(this);
            config.stallSeconds = Integer.parseInt(stallEditText.getText().toString());
            config.actionInterval = Integer.parseInt(intervalEditText.getText().toString());
            config.maxDailyCount = Integer.parseInt(dailyCountEditText.getText().toString());
            saved = FastRecoveryConfig.save(this, config);
        } catch (NumberFormatException e) {
            saved = false;
        }
        Toast.makeText(this, saved ? "config saved" : "save config failed!", Toast.LENGTH_SHORT).show();
        loadConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_recovery_base_cfg);
        stallEditText = (EditText) findViewById(R.id.editBaseStallTime);
        intervalEditText = (EditText) findViewById(R.id.editBaseActionInterval);
        dailyCountEditText = (EditText) findViewById(R.id.editBaseDailyCount);
        loadConfig();
        ((Button) findViewById(R.id.buttonBaseRead)).setOnClickListener(v -> loadConfig());
        ((Button) findViewById(R.id.buttonBaseSet)).setOnClickListener(v -> saveConfig());
    }
}
