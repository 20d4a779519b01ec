/*
 * Lets an engineering user switch the ultimate 5G experience mode on or off with two buttons.
 * onCreate creates the presenter and routes both buttons to onClick. onClick passes the presenter
 * a mode byte and a reply Message obtained from the handler. The handler later reads the "result"
 * value from that message's data and toasts success or failure.
 */
package com.oplus.engineernetwork.register.extreme5gswitch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import fenbelio.FenbeLioModelPresenter;

/**
 * Screen with two buttons that ask FenbeLioModelPresenter to turn the ultimate 5G experience on or
 * off, and toast the result reported back.
 */
public class FenbeLioSwitchActivity extends Activity implements View.OnClickListener {
    /**
     * Assigned in onCreate before either button gets its listener, so onClick never sees it null.
     */
    private FenbeLioModelPresenter presenter;

    private Button openButton;
    private Button closeButton;

    private void log(String msg) {
        Log.d("Extreme5GSwitchActivity", msg);
    }

    /**
     * Receives the reply messages that were handed to FenbeLioModelPresenter. "what" 1000 marks an
     * open request and 1001 a close request, and "result" 0 in the data bundle means success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            log("handleMessage what:" + msg.what);
            // Messages with any other "what" value fall through the switch and are only logged.
            switch (msg.what) {
                case 1000:
                    Bundle bundleOpen = msg.getData();
                    if (bundleOpen == null) {
                        log("handleMessage callback bundle is null when set open state!");
                        return;
                    }
                    // Bundle.getInt returns 0 when the key is absent, so a reply bundle without
                    // "result" is shown as success.
                    int resultOpen = bundleOpen.getInt("result");
                    Toast.makeText(FenbeLioSwitchActivity.this
                            , (resultOpen == 0) ? "Set ultimate 5g experience open success!" : "Set ultimate 5g experience open fail!"
                            , Toast.LENGTH_LONG).show();
                    break;

                case 1001:
                    Bundle bundleClose = msg.getData();
                    if (bundleClose == null) {
                        log("handleMessage callback bundle is null when set close state!");
                        return;
                    }
                    int resultClose = bundleClose.getInt("result");
                    Toast.makeText(FenbeLioSwitchActivity.this
                            , (resultClose == 0) ? "Set ultimate 5g experience close success!" : "Set ultimate 5g experience close fail!"
                            , Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extreme_5g_switch_open:
                // obtainMessage ties the reply to this handler with "what" 1000, so the
                // presenter's answer lands in the open branch; byte 1 requests the mode on.
                presenter.setUltimateFiveGExperienceMode((byte) 1, handler.obtainMessage(1000));
                break;
            case R.id.extreme_5g_switch_close:
                // Mirrors the open case with byte 0 and "what" 1001, matching the close branch of
                // the handler.
                presenter.setUltimateFiveGExperienceMode((byte) 0, handler.obtainMessage(1001));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        setContentView(R.layout.activity_extreme_5g_switch);
        presenter = new FenbeLioModelPresenter();
        openButton = findViewById(R.id.extreme_5g_switch_open);
        closeButton = findViewById(R.id.extreme_5g_switch_close);
        openButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
