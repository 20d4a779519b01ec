/*
 * Runs an RF factory-test session. A non-cancelable welcome dialog either finishes the activity or
 * calls startInit, which sends query 3 to the FtmManager with a reply for code 1000. A zero result
 * there chains startAging with a reply for code 1001. The sendExitOnDestroy flag is shared by the
 * handler, startInit and onDestroy, and decides whether query 4 is sent on destroy. onCreate must
 * obtain the manager before any of this runs.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import app.veldazo.FtmManager;
import util.SystemPropertyUtil;

public class RfToolkitFactoryBase extends Activity {

    /**
     * True when onDestroy should send query 4. It is cleared when query 3 fails or the diag log
     * service reports "running", and set again on a zero result for code 1000.
     */
    private boolean sendExitOnDestroy = true;
    private FtmManager rfManager;

    /**
     * Handles FtmManager replies on the thread that created the activity. Each reply carries an
     * int "result" in its data bundle, where 0 means success. Any other code falls through the
     * switch, including the what-0 message from onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // operation mode set
                case 1000: {
                    Bundle bundle = msg.getData();
                    int result = bundle.getInt("result");
                    if (0 == result) {
                        sendExitOnDestroy = true;
                        rfManager.startAging(handler.obtainMessage(1001));
                    } else {
                        // A failed mode set leaves the flag false, so onDestroy sends no query 4.
                        sendExitOnDestroy = false;
                        String msgDialog = getResources().getString(R.string.init_ftm_failure);
                        showMessageDialog(msgDialog);
                        log("handleMessage EVENT_SET_OPERATION_MODE_DONE fail!");
                    }
                    break;
                }
                // RF path initialised
                case 1001: {
                    Bundle bundle = msg.getData();
                    int result = bundle.getInt("result");
                    if (0 == result) {
                        log("handleMessage init succeed!");
                    } else {
                        log("handleMessage EVENT_INIT_RF_PATH_DONE fail!");
                    }
                    break;
                }
            }
        }
    };

    protected void showWelcomeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_dialog_rftoolkit_wizardui_welcome, null);

        Button dialogOkBtn = view.findViewById(R.id.dialog_btn_ok);
        Button dialogCancelBtn = view.findViewById(R.id.dialog_btn_cancel);
        TextView tip1 = view.findViewById(R.id.welcome_tip1);

        final Dialog dialog = builder.create();
        // The dialog is shown first so that AlertDialog has already installed its own content;
        // setting the view afterwards replaces that content rather than being overwritten when the
        // dialog is created.
        dialog.show();
        dialog.getWindow().setContentView(view);

        String string = getString(R.string.item_rf_toolkit_diaglog_warning);
        tip1.setText("1. " + string);

        dialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startInit();
            }
        });

        dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
    }

    protected void startInit() {
        String value = SystemPropertyUtil.get("init.svc.oplus_diag_mdlog_start", "unknown");
        // Query 3 below is sent whether or not this branch runs. A zero reply for code 1000 sets
        // the flag back to true.
        if ("running".equals(value)) {
            sendExitOnDestroy = false;
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.title_tips))
                    .setMessage(getResources().getString(R.string.device_log_warning))
                    .setPositiveButton(getResources().getString(R.string.button_ok), null).show();
        }
        rfManager.sendQuery(3, handler.obtainMessage(1000));
    }

    private void showMessageDialog(String errorMsg) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(getResources().getString(R.string.title_tips))
                .setMessage(errorMsg)
                .setPositiveButton(getResources().getString(R.string.button_ok), null)
                .show();
    }

    private void log(String s) {
        Log.d("RfToolkitFactoryBase", s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any dialog button or handler reply, since all of them use rfManager.
        rfManager = FtmManager.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sendExitOnDestroy) {
            // The reply has what 0, which the handler ignores.
            rfManager.sendQuery(4, handler.obtainMessage());
        }
    }
}
