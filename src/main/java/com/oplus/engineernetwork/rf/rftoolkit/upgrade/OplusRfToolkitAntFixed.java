/*
 * Sends antenna commands through the diag helper from four buttons. One button reads the current
 * config and shows the fifth response byte. The other three set a config value: a fixed 0, a fixed
 * 1, or a spinner choice offset by two. Every button goes through sendAntCmd, which builds the
 * request bytes, sends them with a timeout and returns the raw response or null.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import rf.aging.RfAgingHelper;

import java.util.Arrays;

public class OplusRfToolkitAntFixed extends Activity implements View.OnClickListener {
    private RfAgingHelper diagManager;
    private Button getAntStatusButton;
    private TextView configText;
    private Button enableQuavofenButton;
    private Button disableQuavofenButton;
    private Button setConfigButton;
    private Spinner configSpinner;

    /**
     * Returns the helper's raw response, or null, for the caller to check; in this class only the
     * response to the get request is read, and set responses are just logged.
     */
    private byte[] sendAntCmd(boolean isSet, int config) {
        // if isSet is false, only get status
        byte [] req_data = {0x4B,0x72,(byte)0xA7,0x00};
        // A get is a four-byte request; when isSet is true it is replaced by a distinct five-byte
        // frame whose last byte carries config.
        if (isSet) {
            // if isSet = true, set forced Ant
            req_data = new byte[]{0x4B, 0x72, (byte)0xA6, 0x00, 0x00};
            // The cast keeps only the low 8 bits of config, so a value of 258 would go out as 2.
            req_data[4] = (byte)config;
        }
        // len always equals the array length: four for a get, five for a set.
        int len = req_data.length;
        int timeoutSeconds = 6;
        byte [] rsp_data = diagManager.diagSendDciSyncReqAndRsp(req_data, len, timeoutSeconds);
        Log.d("OplusRfToolkitAntFixed", "getSetForcedAntCMD: req_data" + Arrays.toString(req_data));
        Log.d("OplusRfToolkitAntFixed", "getSetForcedAntCMD: rsp_data" + Arrays.toString(rsp_data));
        if (rsp_data == null) {
            Log.d("OplusRfToolkitAntFixed", "getSetForcedAntCMD: rsp data is null!");
        }
        return rsp_data;
    }

    private void initViews() {
        setContentView(R.layout.activity_ant_fixed);
        getAntStatusButton = findViewById(R.id.get_ant_status);
        configText = findViewById(R.id.config_num);
        enableQuavofenButton = findViewById(R.id.enable_quavofen_set);
        disableQuavofenButton = findViewById(R.id.disable_quavofen_set);
        configSpinner = findViewById(R.id.config_num_select);
        setConfigButton = findViewById(R.id.set_ant_config);

        getAntStatusButton.setOnClickListener(this);
        enableQuavofenButton.setOnClickListener(this);
        disableQuavofenButton.setOnClickListener(this);
        setConfigButton.setOnClickListener(this);

        configText.setText("Config ----");
        configSpinner.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        String msg = "onClick: default";
        switch (v.getId()) {
            case R.id.get_ant_status:
                Log.d("OplusRfToolkitAntFixed", "onClick: get start");
                byte[] rsp_data = sendAntCmd(false, 0);
                // The length check guards index 4, so a null or short response leaves the previous
                // text, initially "Config ----", unchanged.
                if (rsp_data != null && rsp_data.length > 4) {
                    configText.setText("Config " + rsp_data[4]);
                }
                msg = "onClick: get end";
                break;
            case R.id.enable_quavofen_set:
                Log.d("OplusRfToolkitAntFixed", "onClick: enable start");
                sendAntCmd(true, 1);
                msg = "onClick: enable end";
                break;
            case R.id.disable_quavofen_set:
                Log.d("OplusRfToolkitAntFixed", "onClick: disable start");
                sendAntCmd(true, 0);
                msg = "onClick: disable end";
                break;
            case R.id.set_ant_config:
                Log.d("OplusRfToolkitAntFixed", "onClick: set config select start");
                // Positions are shifted by two, so position 0 sends 2 and position 3 sends 5,
                // leaving 0 and 1 to the disable and enable buttons.
                int config = configSpinner.getSelectedItemPosition() + 2 ;
                sendAntCmd(true, config);
                msg = "onClick: set config select end";
                break;
            default:
                break;
        }
        // Only the final message is logged, and an unrecognised view id logs the default text.
        Log.d( "OplusRfToolkitAntFixed", msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d( "OplusRfToolkitAntFixed", "onCreate: ");
        diagManager = RfAgingHelper.getInstance(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        Log.d( "OplusRfToolkitAntFixed", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d( "OplusRfToolkitAntFixed", "onResume: ");
        super.onResume();
    }
}
