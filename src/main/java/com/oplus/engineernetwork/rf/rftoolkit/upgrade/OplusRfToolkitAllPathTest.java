/*
 * Runs a gate screen before the path test. On create it shows a modal warning. Its OK button opens
 * a progress dialog, schedules that dialog's removal five seconds later through dialogHandler, and
 * checks whether the diag environment can start. If the check fails, the start button is disabled;
 * otherwise pressing the button launches the path test activity and closes this one. canStart
 * holds the check result, and dialogs are created on demand through the showDialog and
 * onCreateDialog ids.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.oplus.engineernetwork.R;

import rf.aging.KeepScreenOnActivity;
import rf.aging.RfAgingHelper;

import util.SystemPropertyUtil;
import util.FeatureFlags;

public class OplusRfToolkitAllPathTest extends KeepScreenOnActivity implements View.OnClickListener {
    /**
     * Evaluated once when the class loads; the NR support flag is what gets passed as the second
     * argument of the helper's init.
     */
    private static final boolean diagEnabled = FeatureFlags.isNrSupported();
    private RfAgingHelper diagManager;
    private int keyDown = 0;
    private String addDevDiag = "";
    /**
     * Starts true and is only ever set to false here, so once a check fails it stays false for the
     * life of this instance.
     */
    private boolean canStart = true;
    /**
     * Message 102 removes managed dialog 100, the progress dialog shown from the OK button; the
     * handler is bound to the looper of the thread that builds the activity, so the removal runs
     * there.
     */
    private final Handler dialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d("OplusRfToolkitAllPathTest", "handleMessage msg:" + msg.what);
            if (msg.what == 102) {
                removeDialog(100);
            }
        }
    };
    private Button startButton;

    private boolean checkDeviceDiag() {
        // The adddevdiag property is switched from "0" to "1" before any other check, so it stays
        // changed even when the method then returns false.
        this.addDevDiag = SystemPropertyUtil.get("persist.sys.adddevdiag", "0");
        if ("0".equals(this.addDevDiag)) {
            SystemPropertyUtil.set("persist.sys.adddevdiag", "1");
        }
        Resources resource = this.getResources();
        // If init reports the mdlog start service as running, a warning is shown and the helper
        // init is skipped entirely.
        if ("running".equals(SystemPropertyUtil.get("init.svc.oplus_diag_mdlog_start", "unknown"))) {
            this.canStart = false;
            new AlertDialog.Builder(this).setTitle(resource.getString(R.string.title_tips)).setMessage(resource.getString(R.string.device_log_warning)).setPositiveButton(resource.getString(R.string.button_ok), null).show();
            return this.canStart;
        }
        // Any negative result counts as failure; -3 selects the offline message and every other
        // negative value selects the generic init failure message, e.g. -1 shows init_ftm_failure.
        int result = this.diagManager.init(3, diagEnabled);
        if (result < 0) {
            this.canStart = false;
            String resId = resource.getString(-3 == result ? R.string.offline_warning : R.string.init_ftm_failure);
            new AlertDialog.Builder(this).setTitle(resource.getString(R.string.title_tips)).setMessage(resId).setPositiveButton(resource.getString(R.string.button_ok), null).show();
            Log.e("OplusRfToolkitAllPathTest", "VeldaZoDiagDciI init fail!");
        }
        return this.canStart;
    }

    private void initView() {
        setContentView((int) R.layout.activity_qcom_allpath_test);
        this.startButton = this.findViewById(R.id.btnStart);
        this.startButton.setOnClickListener(this);
    }

    private void startPathTest() {
        Intent intent = new Intent();
        intent.setClass(OplusRfToolkitAllPathTest.this, OplusRfToolkitPathTest.class);
        intent.putExtra("keydown", keyDown);
        startActivity(intent);
        // Finishing here removes this gate screen, so leaving the path test does not come back to
        // it.
        finish();
    }

    private void showStartDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.item_rf_toolkit_diaglog_title));
        // Not cancelable, so the only ways out are OK, which runs the checks, or Exit, which
        // finishes the activity.
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.item_rf_toolkit_diaglog_warning));
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showDialog(100);
                // Clearing any pending 102 before posting a new one keeps exactly one dismissal
                // scheduled, five seconds after the latest OK press.
                dialogHandler.removeMessages(102);
                dialogHandler.sendEmptyMessageDelayed(102, 5000);
                // The progress dialog is not tied to the check result; it goes away only when the
                // delayed message fires.
                if (!checkDeviceDiag()) {
                    startButton.setEnabled(false);
                }
            }
        });
        dialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Starts the path test with no further check; this relies on the button having been
            // disabled after a failed check.
            case R.id.btnStart:
                this.startPathTest();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.diagManager = RfAgingHelper.getInstance(this);
        this.initView();
        this.showStartDialog();
    }

    protected Dialog onCreateDialog(int id) {
        Log.d("OplusRfToolkitAllPathTest", "onCreateDialog...");
        // Id 100 is the progress dialog opened by the OK button; the user cannot cancel it, and
        // message 102 removes it.
        if (id == 100) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("InitDiag");
            progressDialog.setMessage("Initing test environment,\r\nplease wait... ");
            progressDialog.setCancelable(false);
            progressDialog.create();
            return progressDialog;
        } else if (id != 101) {
            return super.onCreateDialog(id);
        } else {
            // Id 101 builds a non-cancelable exit dialog and starts a 10-second countdown that
            // ticks every second, then cancels the dialog and finishes the activity.
            final AlertDialog exitDialog = new AlertDialog.Builder(this).setTitle("Close").setMessage("Exiting test environment,please wait.").setCancelable(false).create();
            new CountDownTimer(10000L, 1000L) {
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 9000 ms left shows 9 and 8999 ms shows 8.
                    exitDialog.setMessage("Wait for exit test environment: " + millisUntilFinished / 1000);
                }

                public void onFinish() {
                    exitDialog.cancel();
                    finish();
                }
            }.start();
            return exitDialog;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.e("OplusRfToolkitAllPathTest", "onDestroy.");
    }

    protected void onResume() {
        super.onResume();
    }
}
