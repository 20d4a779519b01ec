/*
 * Top screen for fast recovery: two buttons toggle the enabled flag of a FastRecoveryConfig read
 * and written through its static load and save, and five more open the base, TAC, debug, toast and
 * network-slow sub-screens. The enable and disable buttons are set from the stored flag in
 * onCreate, in onResume and shortly after each toggle, so normally only the one that would change
 * the state is clickable.
 */
package com.oplus.engineernetwork.data.recovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import fastrecovery.FastRecoveryConfig;

import com.oplus.engineernetwork.R;

public class FastRecoveryConfigActivity extends Activity {
    private Handler handler;
    Button enableButton;
    Button disableButton;
    Button baseCfgButton;
    Button tacCfgButton;
    Button debugCfgButton;
    Button toastCfgButton;
    Button netSlowCfgButton;

    /**
     * Loads the current config and changes only the enabled flag before writing it back, so the
     * other stored fields keep their values.
     */
    private void setFeatureEnable(boolean enabled) {
        FastRecoveryConfig config = FastRecoveryConfig.load(this);
        config.enabled = enabled;
        // The save call sits inside the log string, so it runs once here and its result is logged;
        // removing this log line would also remove the save.
        Log.d("FastRecoveryConfigActivity", "setFeatureEnable: " + FastRecoveryConfig.save(this, config) + ": " + config);
        // Posted on the main looper: the runnable fires after 200 ms, then sleeps another 200 ms
        // on that thread before reloading, so the buttons follow the stored flag about 400 ms
        // after the click rather than the requested value.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    SystemClock.sleep(200L);
                } catch (Exception e) {
                }
                FastRecoveryConfigActivity.this.refreshButtons();
            }
        }, 200L);
    }

    /**
     * Returns early while the buttons are unbound; otherwise it reads the config again, so with
     * enabled true the enable button is greyed and disable is active.
     */
    private void refreshButtons() {
        Button button = this.enableButton;
        if (button == null || this.disableButton == null) {
            return;
        }
        FastRecoveryConfig config = FastRecoveryConfig.load(this);
        this.enableButton.setEnabled(!config.enabled);
        this.disableButton.setEnabled(config.enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_recovery_config);
        // Bound to the main looper so the delayed refresh touches the buttons on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        Button button = (Button) findViewById(R.id.fastRecoveryEnableButton);
        this.enableButton = button;
        button.setOnClickListener(this.clickListener);
        Button button2 = (Button) findViewById(R.id.fastRecoveryDisableButton);
        this.disableButton = button2;
        button2.setOnClickListener(this.clickListener);
        Button button3 = (Button) findViewById(R.id.FRBaseCfgButton);
        this.baseCfgButton = button3;
        button3.setOnClickListener(this.clickListener);
        Button button4 = (Button) findViewById(R.id.FRTacCfgButton);
        this.tacCfgButton = button4;
        button4.setOnClickListener(this.clickListener);
        Button button5 = (Button) findViewById(R.id.DebugCfgButton);
        this.debugCfgButton = button5;
        button5.setOnClickListener(this.clickListener);
        Button button6 = (Button) findViewById(R.id.ToastCfgButton);
        this.toastCfgButton = button6;
        button6.setOnClickListener(this.clickListener);
        Button button7 = (Button) findViewById(R.id.NetSlowCfgButton);
        this.netSlowCfgButton = button7;
        button7.setOnClickListener(this.clickListener);
        // Initial sync of the two toggle buttons with the stored flag, done after every listener
        // is attached.
        refreshButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on return from any sub-screen, so the buttons pick up a flag changed while
        // this screen was hidden.
        this.refreshButtons();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An exception from starting a sub-screen, such as ActivityNotFoundException, or from
            // toggling is printed and logged instead of propagating out of the click.
            try {
                Log.d("FastRecoveryConfigActivity", "onClick: " + v.getId());
                switch (v.getId()) {
                    case R.id.FRBaseCfgButton:
                        FastRecoveryConfigActivity fastRecoveryConfigAct = FastRecoveryConfigActivity.this;
                        fastRecoveryConfigAct.startActivity(new Intent(fastRecoveryConfigAct, FastRecoveryBaseCfgActivity.class));
                        break;
                    case R.id.FRTacCfgButton:
                        FastRecoveryConfigActivity fastRecoveryConfigAct2 = FastRecoveryConfigActivity.this;
                        fastRecoveryConfigAct2.startActivity(new Intent(fastRecoveryConfigAct2, FastRecoveryTacCfgActivity.class));
                        break;
                    case R.id.DebugCfgButton:
                        FastRecoveryConfigActivity fastRecoveryConfigAct3 = FastRecoveryConfigActivity.this;
                        fastRecoveryConfigAct3.startActivity(new Intent(fastRecoveryConfigAct3, FastRecoveryDebugActivity.class));
                        break;
                    case R.id.fastRecoveryEnableButton:
                        FastRecoveryConfigActivity.this.setFeatureEnable(true);
                        break;
                    case R.id.fastRecoveryDisableButton:
                        FastRecoveryConfigActivity.this.setFeatureEnable(false);
                        break;
                    case R.id.ToastCfgButton:
                        FastRecoveryConfigActivity fastRecoveryConfigAct4 = FastRecoveryConfigActivity.this;
                        fastRecoveryConfigAct4.startActivity(new Intent(fastRecoveryConfigAct4, RecoveryToastActivity.class));
                        break;
                    case R.id.NetSlowCfgButton:
                        FastRecoveryConfigActivity fastRecoveryConfigAct5 = FastRecoveryConfigActivity.this;
                        fastRecoveryConfigAct5.startActivity(new Intent(fastRecoveryConfigAct5, FastRecoveryNetSlowConfigActivity.class));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("FastRecoveryConfigActivity", "onClick: get exception" + e.getMessage());
            }
        }
    };
}
