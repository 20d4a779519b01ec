/*
 * Screen with enable and disable buttons for three recovery settings. Each click writes a value
 * through SystemPropertyUtil and shows a toast saying a reboot is needed. Nothing is read back, so
 * the screen shows no current state and onResume refreshes nothing.
 */
package com.oplus.engineernetwork.others.protocol;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

public class OperatorRecoveryActivity extends Activity {

    private static final String TAG = "OperatorRecoveryActivity";
    Button noserviceRecoveryEnableButton;
    Button noserviceRecoveryDisableButton;

    Button imsEnableButton;
    Button imsDisableButton;

    Button wfcEnableButton;
    Button wfcDisableButton;

    /**
     * Each button id maps to one setter with a fixed flag; any other id is ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: " + v.getId());
            switch (v.getId()) {
                case R.id.noservice_recovery_enable:
                    setNoServiceRecoveryEnable(true);
                    break;
                case R.id.noservice_recovery_disable:
                    setNoServiceRecoveryEnable(false);
                    break;
                case R.id.ims_enable_button:
                    setImsRecoveryEnable(true);
                    break;
                case R.id.ims_disable_button:
                    setImsRecoveryEnable(false);
                    break;
                case R.id.wfc_enable_button:
                    setWfcRecoveryEnable(true);
                    break;
                case R.id.wfc_disable_button:
                    setWfcRecoveryEnable(false);
                    break;
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Stores the IMS recovery flag and warns that a reboot is needed; the duration 0 is
     * Toast.LENGTH_SHORT.
     */
    private void setImsRecoveryEnable(boolean enable) {
        Log.i(TAG, "setWFCRecoveryEnable: enable= " + enable);
        String tips = "";
        if (enable) {
            SystemPropertyUtil.setImsRecoveryEnabled(true);
            tips = "After set ims on, you should reboot phone to work";
        } else {
            SystemPropertyUtil.setImsRecoveryEnabled(false);
            tips = "After set ims off, you should reboot phone to work";
        }
        Toast.makeText(OperatorRecoveryActivity.this, tips, 0).show();
    }

    /**
     * Writes the same parameter strings that LabTestModeActivity writes when lab-test mode is
     * toggled, so the last write from either screen is the one stored.
     */
    private void setNoServiceRecoveryEnable(boolean enable) {
        Log.d(TAG, "nhs: enable= " + enable);
        String tips = "";
        if (enable) {
            SystemPropertyUtil.setNoServiceRecoveryParams("1,0,100,8");
            tips = "After set nhs on, you should reboot phone to work";
        } else {
            SystemPropertyUtil.setNoServiceRecoveryParams("0,0,0,0");
            tips = "After set nhs off, you should reboot phone to work";
        }
        Toast.makeText(OperatorRecoveryActivity.this, tips, 0).show();
    }

    /**
     * Same shape as setImsRecoveryEnable, for the WFC recovery flag; as the toast says, the value
     * only applies after a reboot.
     */
    private void setWfcRecoveryEnable(boolean enable) {
        Log.i(TAG, "setWFCRecoveryEnable: enable= " + enable);
        String tips = "";
        if (enable) {
            SystemPropertyUtil.setWfcRecoveryEnabled(true);
            tips = "After set wfc on, you should reboot phone to work";
        } else {
            SystemPropertyUtil.setWfcRecoveryEnabled(false);
            tips = "After set wfc off, you should reboot phone to work";
        }
        Toast.makeText(OperatorRecoveryActivity.this, tips, 0).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_recovery_config);
        Handler handler = new Handler(Looper.getMainLooper());

        // The buttons are looked up by id in the layout set above, so setContentView must run
        // before these lookups.
        noserviceRecoveryEnableButton = (Button) findViewById(R.id.noservice_recovery_enable);
        noserviceRecoveryEnableButton.setOnClickListener(onClickListener);

        noserviceRecoveryDisableButton = (Button) findViewById(R.id.noservice_recovery_disable);
        noserviceRecoveryDisableButton.setOnClickListener(onClickListener);

        imsEnableButton = (Button) findViewById(R.id.ims_enable_button);
        imsEnableButton.setOnClickListener(onClickListener);

        imsDisableButton = (Button) findViewById(R.id.ims_disable_button);
        imsDisableButton.setOnClickListener(onClickListener);


        wfcEnableButton = (Button) findViewById(R.id.wfc_enable_button);
        wfcEnableButton.setOnClickListener(onClickListener);

        wfcDisableButton = (Button) findViewById(R.id.wfc_disable_button);
        wfcDisableButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
