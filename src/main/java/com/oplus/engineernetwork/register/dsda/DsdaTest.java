/*
 * Test screen that shows a status string read from Settings.System and two band status lines
 * pushed by a DsdaTestPresenter through the DsdaStateListener callbacks. A button toggles a
 * draggable overlay added through the WindowManager, whose text joins the three on-screen lines.
 * That overlay text is copied only when the overlay is built and when a drag is released, not on
 * each callback. onCreate creates the presenter with this activity as listener and fills the
 * status line once. onDestroy removes any overlay and releases the presenter.
 */
package com.oplus.engineernetwork.register.dsda;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import app.dsda.DsdaTestPresenter;
import app.dsda.DsdaStateListener;

public class DsdaTest extends Activity implements View.OnClickListener, DsdaStateListener {
    private static final String TAG = "DsdaTest";
    private DsdaTestPresenter dsdaMonitor;
    private TextView mFloatBandStatus;
    private LinearLayout mFloatLayout;
    /**
     * True while the overlay is attached. onClick flips it after each show or remove, and
     * onDestroy reads it to decide whether to detach the overlay.
     */
    private boolean mIsShowFloatWindow;
    private TextView mPrimaryBandStatus = null;
    private TextView mPrimarySimStatus = null;
    private TextView mSecondryBandStatus = null;
    private Button mShowFloatWindow = null;

    private void log(String content) {
        Log.d(TAG, content);
    }

    /**
     * Requires mFloatLayout to be attached to the window manager; each caller checks the flag or a
     * non-null layout first.
     */
    private void removeFloatFrame() {
        ((WindowManager) getApplicationContext().getSystemService("window")).removeView(this.mFloatLayout);
    }

    private void showFloatFrame() {
        log("showFloatFrame");
        this.mFloatBandStatus = new TextView(getApplicationContext());
        this.mFloatLayout = new LinearLayout(getApplicationContext());
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService("window");
        // These params are captured by the touch listener below, which changes x and y during a
        // drag and pushes them back with updateViewLayout.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = 2003;
        layoutParams.format = 1;
        layoutParams.flags = 40;
        layoutParams.width = 500;
        layoutParams.height = -2;
        // The overlay starts at position 0,0 with a fixed width of 500 pixels.
        layoutParams.x = 0;
        layoutParams.y = 0;
        // Drag the floating window; refresh its text on release
        this.mFloatLayout.setOnTouchListener(new View.OnTouchListener() {
            // Raw touch point and window position saved at the start of a gesture; each move is
            // applied as an offset from them.
            int downX;
            int downY;
            int originalX;
            int originalY;

            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View v, MotionEvent ev) {
                int action = ev.getAction();
                if (action == 0) {
                    this.downX = (int) ev.getRawX();
                    this.downY = (int) ev.getRawY();
                    this.originalX = layoutParams.x;
                    this.originalY = layoutParams.y;
                } else if (action == 1) {
                    // The overlay text is refreshed only here and in showFloatFrame, so callback
                    // updates reach it on the next release.
                    DsdaTest.this.updateFloatText();
                } else if (action == 2) {
                    // Example: pressed at raw (100, 200) with the window at (0, 0), the finger now
                    // at (130, 250) gives x = 30, y = 50.
                    layoutParams.x = this.originalX + (((int) ev.getRawX()) - this.downX);
                    layoutParams.y = this.originalY + (((int) ev.getRawY()) - this.downY);
                    windowManager.updateViewLayout(DsdaTest.this.mFloatLayout, layoutParams);
                }
                // Returning true consumes every event, so this listener keeps receiving the rest
                // of the gesture.
                return true;
            }
        });
        this.mFloatLayout.addView(this.mFloatBandStatus);
        this.mFloatBandStatus.setTextColor(-65536);
        windowManager.addView(this.mFloatLayout, layoutParams);
        updateFloatText();
        log("showFloatFrame end");
    }

    private void updateFloatText() {
        // Joins the three TextViews with no separator; the leading empty string makes + build a
        // string from the CharSequence values.
        this.mFloatBandStatus.setText("" + ((Object) this.mPrimarySimStatus.getText()) + ((Object) this.mPrimaryBandStatus.getText()) + ((Object) this.mSecondryBandStatus.getText()));
    }

    @Override // app.dsda.DsdaStateListener
    public void onSim1Absent(String bandStatus) {
        // A null band status leaves the previous text in place.
        if (bandStatus != null) {
            this.mPrimaryBandStatus.setText(bandStatus);
        }
    }

    @Override // app.dsda.DsdaStateListener
    public void onSim2Absent(String bandStatus) {
        if (bandStatus != null) {
            this.mSecondryBandStatus.setText(bandStatus);
        }
    }

    @Override // app.dsda.DsdaStateListener
    public void onDsdaStatusChanged() {
        String value = Settings.System.getString(getContentResolver(), "oplus.radio.msim_sub_dsda_tx_mode");
        log("dsda status = " + value);
        TextView textView = this.mPrimarySimStatus;
        // When the setting is absent, a placeholder is shown instead of an empty line.
        if (value == null) {
            value = "DSDA status:empty";
        }
        textView.setText(value);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v.getId() == R.id.dsda_show_float_window) {
            if (this.mIsShowFloatWindow) {
                removeFloatFrame();
                this.mFloatLayout = null;
            } else {
                // Detaches a layout left from an earlier show before a new overlay is added.
                if (this.mFloatLayout != null) {
                    removeFloatFrame();
                }
                showFloatFrame();
            }
            this.mIsShowFloatWindow = !this.mIsShowFloatWindow;
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsda_test_layout);
        this.mPrimarySimStatus = (TextView) findViewById(R.id.dsda_primary_sim_status);
        this.mPrimaryBandStatus = (TextView) findViewById(R.id.dsda_primary_band_status);
        this.mSecondryBandStatus = (TextView) findViewById(R.id.dsda_secondry_band_status);
        Button button = (Button) findViewById(R.id.dsda_show_float_window);
        this.mShowFloatWindow = button;
        button.setOnClickListener(this);
        this.dsdaMonitor = new DsdaTestPresenter(this, this);
        onDsdaStatusChanged();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // Detaches the overlay only when the flag says it is attached; the presenter is then
        // released before the superclass teardown.
        if (this.mIsShowFloatWindow) {
            removeFloatFrame();
        }
        this.dsdaMonitor.release();
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        log("onResume");
    }
}
