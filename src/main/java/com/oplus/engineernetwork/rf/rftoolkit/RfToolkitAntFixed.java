/*
 * Offers buttons that send short raw antenna commands through FtmManager: one frame asks for the
 * current antenna config, and the others set a config index. onClick sets the shared statusRequest
 * flag before calling sendAntCommand. When the reply arrives, the Handler uses that flag to choose
 * between a success toast for a set and showing the returned config number for a status request.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.veldazo.FtmManager;

import java.util.Arrays;

public class RfToolkitAntFixed extends Activity implements View.OnClickListener{
    // Handler message code for antenna command responses
    private static final int MSG_ANT_COMMAND = 1000;

    private FtmManager rffeManager;
    private Button statusButton;
    private Button enableQuavofenButton;
    private Button disableQuavofenButton;
    private Button setConfigButton;
    private TextView configText;
    private Spinner configSpinner;
    /**
     * Must be set before sendAntCommand, because the handler reads it when the reply comes back,
     * not when the request is sent.
     */
    private boolean statusRequest = false;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ANT_COMMAND:
                    Bundle bundle = msg.getData();
                    byte[] reqData = null;
                    int result = bundle.getInt("result");
                    Log.d("RfToolkitAntFixed", "handleMessage set ftm mode result:" + result);
                    // The reply frame is read only when result is 0; for any other result reqData
                    // stays null and only the null log runs.
                    if (result == 0) {
                        // Get the RSP byte[]
                        reqData = bundle.getByteArray("keyByteArray");
                        if (!statusRequest)
                            Toast.makeText(RfToolkitAntFixed.this, "set success", Toast.LENGTH_LONG).show();
                        Log.d("RfToolkitAntFixed", "getSetForcedAntCMD: req_data" + Arrays.toString(reqData));
                    }
                    if (reqData == null) {
                        Log.d("RfToolkitAntFixed", "getSetForcedAntCMD: rsp data is null!");
                    } else if (statusRequest && reqData.length > 5) {
                        configText.setText("Config " + reqData[5]);
                    }
                    break;
            }
        }
    };

    /**
     * Without setFlag, the four-byte status frame is sent and configIndex is ignored. With it, a
     * five-byte set frame carries configIndex in its last byte, cut to 8 bits. The third sendRaw
     * argument is 6 for both frames.
     */
    private void sendAntCommand(boolean setFlag, int configIndex) {
        byte[] sendData = new byte[]{0X4B, 0X72, (byte) 0xA7, 0X00};
        if (setFlag) {
            sendData = new byte[]{0X4B, 0X72, (byte) 0xA6, 0X00, 0X00};
            sendData[4] = (byte) configIndex;
        }
        rffeManager.sendRaw(sendData, sendData.length, 6, messageHandler.obtainMessage(MSG_ANT_COMMAND));
    }

    private void bindViews() {
        statusButton = findViewById(R.id.get_ant_status);
        configText = findViewById(R.id.config_num);
        enableQuavofenButton = findViewById(R.id.enable_quavofen_set);
        disableQuavofenButton = findViewById(R.id.disable_quavofen_set);
        configSpinner = findViewById(R.id.config_num_select);
        setConfigButton = findViewById(R.id.set_ant_config);
        statusButton.setOnClickListener(this);
        enableQuavofenButton.setOnClickListener(this);
        disableQuavofenButton.setOnClickListener(this);
        setConfigButton.setOnClickListener(this);
        configText.setText("Config ----");
        configSpinner.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        String result;
        switch (v.getId()) {
            case R.id.get_ant_status:
                Log.d("RfToolkitAntFixed", "onClick: get start");
                statusRequest = true;
                sendAntCommand(false, 0);
                result = "onClick: get end";
                break;
            case R.id.enable_quavofen_set:
                Log.d("RfToolkitAntFixed", "onClick: enable start");
                statusRequest = false;
                // Enable sends index 1 and disable sends 0, so the spinner's config choices begin
                // above both.
                sendAntCommand(true, 1);
                result = "onClick: enable end";
                break;
            case R.id.disable_quavofen_set:
                Log.d("RfToolkitAntFixed", "onClick: disable start");
                statusRequest = false;
                sendAntCommand(true, 0);
                result = "onClick: disable end";
                break;
            case R.id.set_ant_config:
                Log.d("RfToolkitAntFixed", "onClick: set config select start");
                statusRequest = false;
                // Spinner position 0 sends index 2, position 1 sends 3, and so on.
                sendAntCommand(true, configSpinner.getSelectedItemPosition() + 2);
                result = "onClick: set config select end";
                break;
            default:
                result = "onClick: default";
                break;
        }
        Log.d("RfToolkitAntFixed", result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ant_fixed);
        Log.d("RfToolkitAntFixed", "onCreate: ");
        rffeManager = FtmManager.getInstance(this);
        bindViews();
    }

    @Override
    protected void onResume() {
        Log.d("RfToolkitAntFixed", "onResume: ");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.d("RfToolkitAntFixed", "onDestroy: ");
        super.onDestroy();
    }
}
