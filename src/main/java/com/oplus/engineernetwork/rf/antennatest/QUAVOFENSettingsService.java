/*
 * Shows a draggable floating text overlay above other windows and lets bound clients drive it by
 * message. A client binds, gets a Messenger over the main-thread handler, and sends code 1000 to
 * show the overlay, 1001 to remove it, or 1002 with a bundle to replace its text. The static
 * floatFrameShown flag gates both show and remove so repeated requests are ignored, and onDestroy
 * removes the overlay.
 */
package com.oplus.engineernetwork.rf.antennatest;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class QUAVOFENSettingsService extends Service {
    /**
     * Static, so it is shared by every instance of the service in the process and survives a
     * destroy-and-recreate cycle; only removeFloatFrame resets it.
     */
    private static boolean floatFrameShown = false;
    private TextView floatView;
    /**
     * Bound to the main looper so every window-manager call and view update runs on the UI thread,
     * whichever thread delivers the client's message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QUAVOFENSettingsService.this.log("handleMessage what:" + msg.what);
            int i = msg.what;
            if (i != 1000) {
                if (i != 1001) {
                    if (i == 1002) {
                        Bundle bundle = msg.getData();
                        // A missing bundle key comes back as null and, through string
                        // concatenation, shows up as the text null on its line.
                        QUAVOFENSettingsService.this.updateFloatText(bundle.getString("ant"), bundle.getString("rf_if"), bundle.getString("rf_if_1"), bundle.getString("NrInfo"), bundle.getString("NrInfo_1"));
                    }
                } else if (QUAVOFENSettingsService.floatFrameShown) {
                    QUAVOFENSettingsService.this.removeFloatFrame();
                }
            } else if (!QUAVOFENSettingsService.floatFrameShown) {
                QUAVOFENSettingsService.this.showFloatFrame();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        log("onBind");
        return new Messenger(this.handler).getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        removeFloatFrame();
    }

    private void showFloatFrame() {
        if (!floatFrameShown) {
            log("showFloatFrame");
            this.floatView = new TextView(getApplicationContext());
            final WindowManager windowManager = (WindowManager) getSystemService("window");
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(2003, 40);
            layoutParams.format = 1;
            layoutParams.width = -2;
            layoutParams.height = -2;
            layoutParams.x = 0;
            layoutParams.y = 0;
            // Lets the floating text be dragged around the screen
            this.floatView.setOnTouchListener(new View.OnTouchListener() {
                int downX = 0;
                int downY = 0;
                int origX = 0;
                int origY = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // Down records the raw touch point and the window's current offset so later
                    // moves are measured from this press.
                    if (action == 0) {
                        this.downX = (int) event.getRawX();
                        this.downY = (int) event.getRawY();
                        this.origX = layoutParams.x;
                        this.origY = layoutParams.y;
                    } else if (action == 2) {
                        int movedX = (int) event.getRawX() - this.downX;
                        int movedY = (int) event.getRawY() - this.downY;
                        layoutParams.x = this.origX + movedX;
                        layoutParams.y = this.origY + movedY;
                        windowManager.updateViewLayout(QUAVOFENSettingsService.this.floatView, layoutParams);
                    }
                    // Returning true consumes the press, which keeps the following move events
                    // coming to this listener.
                    return true;
                }
            });
            this.floatView.setTextSize(15.0f);
            this.floatView.setTextColor(-65536);
            this.floatView.setText("please wait");
            windowManager.addView(this.floatView, layoutParams);
            // Set only after addView returns, so if addView throws the flag stays false and a
            // later 1000 message tries again.
            floatFrameShown = true;
        }
    }

    private void removeFloatFrame() {
        if (floatFrameShown) {
            log("removeFloatFrame");
            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService("window");
            try {
                windowManager.removeView(this.floatView);
            } catch (Exception e) {
                Log.d("QUAVOFENSettingsService", e.toString());
            }
            // Cleared even when removeView throws, so the next show always builds and adds a fresh
            // view.
            floatFrameShown = false;
        }
    }

    private void updateFloatText(String ant, String rf, String rf1, String NrInfo, String NrInfo_1) {
        // floatView is null until the first show, so text updates before then are dropped; after a
        // remove it still points at the detached view.
        TextView textView = this.floatView;
        if (textView != null) {
            textView.setText(ant + "\n" + rf + "\n" + rf1 + "\n" + NrInfo + "\n" + NrInfo_1);
        }
    }

    private void log(String str) {
        Log.d("QUAVOFENSettingsService", str);
    }
}
