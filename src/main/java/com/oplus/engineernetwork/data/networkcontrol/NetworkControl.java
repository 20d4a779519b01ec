/*
 * Two buttons ask a DataSwitchController to switch data on or off through dispatchNetdCmd, each
 * time passing a message obtained from messageHandler. When that handler receives what 1000, it
 * swaps which button is enabled and shows a short toast. onCreate must create the controller
 * before initViews registers the click listeners.
 */
package com.oplus.engineernetwork.data.networkcontrol;

import net.jalrorex.DataSwitchController;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

public class NetworkControl extends Activity implements View.OnClickListener {
    /**
     * Read once when the class loads; it selects the first dispatchNetdCmd argument, 1 when true
     * and 2 otherwise.
     */
    private static final boolean debugEnabled = SystemPropertyUtil.isDebugEnabled();
    private Button enableButton;
    private Button disableButton;
    private DataSwitchController dataController;
    /**
     * Built during construction, so it uses the looper of the thread that creates the activity. It
     * acts only on what 1000, where arg1 1 or 2 picks the state and any other arg1 is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NetworkControl.this.logDebug("handleMessage what:" + msg.what);
            if (msg.what == 1000) {
                switch (msg.arg1) {
                    case 1:
                        NetworkControl.this.updateButtonStates(true);
                        Toast.makeText(NetworkControl.this, "Set Data Enalbed", 0).show();
                        break;
                    case 2:
                        NetworkControl.this.updateButtonStates(false);
                        Toast.makeText(NetworkControl.this, "Set Data Disalbed", 0).show();
                        break;
                }
            }
        }
    };

    private void initViews() {
        this.enableButton = (Button) findViewById(R.id.enable_network);
        this.disableButton = (Button) findViewById(R.id.disable_network);
        this.enableButton.setOnClickListener(this);
        this.disableButton.setOnClickListener(this);
    }

    private void logDebug(String msg) {
        Log.d("NetworkControl", msg);
    }

    /**
     * Keeps the buttons opposite: true disables enable and enables disable, so only the action
     * that would change the state can be pressed.
     */
    private void updateButtonStates(boolean enabled) {
        this.enableButton.setEnabled(!enabled);
        this.disableButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        // The message already carries what 1000, the code the handler acts on. The third
        // dispatchNetdCmd argument is 1 for enable and 2 for disable, matching the arg1 cases in
        // handleMessage.
        Message message = this.messageHandler.obtainMessage(1000);
        switch (v.getId()) {
            case R.id.disable_network:
                this.dataController.dispatchNetdCmd(debugEnabled ? 1 : 2, -100, 2, message);
                break;
            case R.id.enable_network:
                this.dataController.dispatchNetdCmd(debugEnabled ? 1 : 2, -100, 1, message);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate");
        setContentView(R.layout.activity_network_control);
        // Must come before initViews, since onClick dereferences dataController as soon as a
        // button is clickable.
        this.dataController = new DataSwitchController();
        initViews();
    }
}
