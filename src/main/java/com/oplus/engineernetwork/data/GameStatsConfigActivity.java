/*
 * Toggles the System setting "oplus.radio.game.stats.trace" between 1 and 0 with a single button
 * whose label names the next action. onCreate reads the setting to pick the first label. Each
 * click reads the setting again, writes the opposite value, and relabels the button.
 */
package com.oplus.engineernetwork.data;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.oplus.engineernetwork.R;

public class GameStatsConfigActivity extends Activity {
    private Button traceButton;
    private boolean isTraceEnabled() {
        final int defaultValue = 0;
        // A missing setting reads as 0, and only exactly 1 counts as enabled.
        int gameTraceEnable = Settings.System.getInt(getContentResolver(), "oplus.radio.game.stats.trace", defaultValue);
        return gameTraceEnable == 1 ? true : false;
    }
    private  boolean setTraceEnabled(boolean enabled) {
        return Settings.System.putInt(getContentResolver(), "oplus.radio.game.stats.trace", (enabled ? 1 : 0));
    }

    private void toggleTrace(View view) {
        // The decision uses the stored value rather than a field, so the toggle follows changes
        // made elsewhere; the putInt result is ignored, so the label changes even if the write
        // fails.
        if(isTraceEnabled()){
            setTraceEnabled(false);
            traceButton.setText(R.string.enable_trace);
        } else {
            setTraceEnabled(true);
            traceButton.setText(R.string.stop_trace);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_stats);
        traceButton = (Button) findViewById(R.id.gameTraceEnableButton);
        if(isTraceEnabled()) {
            traceButton.setText(R.string.stop_trace);
        } else {
            traceButton.setText(R.string.enable_trace);
        }
        traceButton.setOnClickListener(v -> this.toggleTrace(v));
    }
}
