/*
 * Three switches control the data-exception, radio-exception and network-score toast settings kept
 * through SystemPropertyUtil. Any click passes all three switch states to saveToastConfig, which
 * writes only those that differ from the stored value. One second later the switches are reloaded
 * from storage, so they show what was actually stored.
 */
package com.oplus.engineernetwork.data.recovery;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Switch;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

public class RecoveryToastActivity extends Activity {
    private Switch dataExceptionSwitch;
    private Switch radioExceptionSwitch;
    private Switch networkScoreSwitch;
    private Handler handler;

    /**
     * Compares each requested value with the current one and writes only on a change, as the text
     * true or false. An exception from any read or write is logged and stops the remaining writes.
     */
    private void saveToastConfig(boolean dataException, boolean radioException, boolean networkScore) {
        try {
            // "true".equals is null-safe, so any other stored text, including null, counts as
            // false.
            boolean curDataException = "true".equals(SystemPropertyUtil.readDataExceptionToast(this));
            if (curDataException != dataException) {
                Log.d("RecoveryToastActivity", "setToastConfig: set data" + dataException);
                SystemPropertyUtil.setDataExceptionToast(this, String.valueOf(dataException));
            }
            boolean curRadioException = SystemPropertyUtil.isRadioExceptionToast(this);
            if (curRadioException != radioException) {
                SystemPropertyUtil.setRadioExceptionToast(this, String.valueOf(radioException));
            }
            boolean curNetworkScore = SystemPropertyUtil.isNetworkScoreToast();
            if (curNetworkScore != networkScore) {
                SystemPropertyUtil.setNetworkScoreToast(String.valueOf(networkScore));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RecoveryToastActivity", "setToastConfig: " + e.getMessage(), e);
        }
    }

    private void refreshSwitches() {
        this.dataExceptionSwitch.setChecked("true".equals(SystemPropertyUtil.readDataExceptionToast(this)));
        this.radioExceptionSwitch.setChecked(SystemPropertyUtil.isRadioExceptionToast(this));
        this.networkScoreSwitch.setChecked(SystemPropertyUtil.isNetworkScoreToast());
    }

    /**
     * Shared by all three switches: whichever one was clicked, all three current states are
     * passed, and the unchanged ones cause no write.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecoveryToastActivity.this.saveToastConfig(RecoveryToastActivity.this.dataExceptionSwitch.isChecked(), RecoveryToastActivity.this.radioExceptionSwitch.isChecked(), RecoveryToastActivity.this.networkScoreSwitch.isChecked());
            // Each click posts the same runnable again, so several quick clicks can queue several
            // refreshes.
            RecoveryToastActivity.this.handler.postDelayed(RecoveryToastActivity.this.refreshRunnable, 1000L);
        }
    };
    /**
     * Kept as one instance so removeCallbacks in onDestroy can drop every pending post of it.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            RecoveryToastActivity.this.refreshSwitches();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_toast);
        this.handler = new Handler(Looper.getMainLooper());
        Switch dataSwitch = (Switch) findViewById(R.id.dataExceptionRecoverySwitch);
        this.dataExceptionSwitch = dataSwitch;
        dataSwitch.setOnClickListener(this.toggleClickListener);
        Switch radioSwitch = (Switch) findViewById(R.id.radioExceptionRecoverySwitch);
        this.radioExceptionSwitch = radioSwitch;
        radioSwitch.setOnClickListener(this.toggleClickListener);
        Switch scoreSwitch = (Switch) findViewById(R.id.networkScoreSwitch);
        this.networkScoreSwitch = scoreSwitch;
        scoreSwitch.setOnClickListener(this.toggleClickListener);
        // Initial sync of the switches before any click.
        refreshSwitches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any refresh still queued, so none runs after the activity is destroyed.
        this.handler.removeCallbacks(this.refreshRunnable);
    }
}
