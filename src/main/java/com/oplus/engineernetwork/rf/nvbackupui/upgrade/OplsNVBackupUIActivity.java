/*
 * Shows totals, valid counts, verification state, nonzero VIP entries and build time for two modem
 * NV backup images, and lets the user start a backup or a restore. The image requested with
 * parameter byte 1 fills the "dynamic" views and the one requested with byte 0 fills the "static"
 * views. Loading follows the lifecycle: onResume shows a progress dialog and posts message 3 with
 * a one-second delay, and the handler then calls refreshViews(true), which queries
 * FakeSolveZaManager before filling the views. onPause cancels a load that is still queued. Backup
 * and restore run their manager call on a new thread and post message 2, so the result toast is
 * shown on the main thread.
 */
package com.oplus.engineernetwork.rf.nvbackupui.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.solveza.FakeSolveZaManager;
import app.radio.info.NvBackupMiscInfo;
import app.solveza.NvBackupReport;

import com.oplus.engineernetwork.R;

public class OplsNVBackupUIActivity extends Activity {
    // Valid entry counts below this share of the total are shown in red
    private double validRatio = 0.8;
    /**
     * Set to the activity itself in onCreate; the handler, every manager call and RestoreDialog
     * use it.
     */
    private Context context = null;
    private ProgressDialog progressDialog;
    /**
     * Replaced only when loadReports gets a non-null reply; otherwise the earlier object stays in
     * place.
     */
    private NvBackupReport dynamicReport = null;
    private NvBackupMiscInfo buildInfo = null;
    private NvBackupReport staticReport = null;
    CheckBox checkBox = null;
    /**
     * Only ever set to true, by loadDisabledStatus.
     */
    private boolean disabled = false;
    // what 2: backup/restore result in arg1; what 3: initial load finished
    private Handler handler = new Handler() {
        // The handler is created while the activity is being constructed, so it runs on the main
        // thread's looper. Overriding dispatchMessage means every message, including those posted
        // from worker threads, is handled here on that thread.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // arg1 holds the first byte of the manager's reply, or 0 when the reply was
                    // null. Only 1 counts as success, so any other byte shows the error string.
                    Toast.makeText(context,
                            (msg.arg1 == 1) ? context
                                    .getString(R.string.nvbackup_op_status_ok)
                                    : context
                                            .getString(R.string.nvbackup_op_status_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    dismissProgressDialog();
                    // The manager queries in this refresh run on the main thread, before the views
                    // are updated.
                    refreshViews(true);
                    Toast.makeText(context, "加载完成", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void dismissProgressDialog() {
        // Clearing the field leaves progressDialog null until the next showProgressDialog.
        progressDialog.dismiss();
        progressDialog = null;
    }

    private void loadBuildInfo() {
        byte[] params = new byte[] {
            1
        };
        byte[] result = FakeSolveZaManager.getInstance(context)
                .getNvBackupMiscInfo(params);
        // On a null reply, any earlier buildInfo is kept; if there never was one, the build-time
        // views show only their label.
        if (result != null) {
            buildInfo = new NvBackupMiscInfo(result, result.length);
            logDebug(buildInfo.toString());
        } else
            logDebug("Build time is NULL");
    }

    private boolean loadReports() {
        byte[] sendData = new byte[] {1};
        byte[] result = FakeSolveZaManager.getInstance(context)
                .getModemNvImage(sendData);
        // Image 0 is requested only after image 1 arrives. A null first reply leaves both reports
        // unchanged, and a null second reply updates only dynamicReport. The return value is true
        // only when both replies arrive, and refreshViews ignores it.
        if (result != null) {
            dynamicReport = new NvBackupReport(result, result.length);
            logDebug("dynamic rpt " + dynamicReport);
            sendData = new byte[] {0};
            result = FakeSolveZaManager.getInstance(context).getModemNvImage(
                    sendData);
            if (result != null) {
                staticReport = new NvBackupReport(result, result.length);
                logDebug("static rpt " + staticReport);
                return true;
            }
        }
        return false;
    }

    private void loadDisabledStatus() {
        byte[] params = new byte[] {3, 9};
        byte[] result = FakeSolveZaManager.getInstance(context).getNvStatus(
                params);
        // The reply is applied only when its first byte is 1; a second byte of 1 then sets
        // disabled. Nothing sets it back, so a later reply whose second byte is 0 leaves the box
        // checked.
        if (result != null)
            if (1 == (result[0])) {
                if (1 == (result[1]))
                    disabled = true;
                logDebug("NvBackUp disable status" + disabled);
                updateCheckBox();
            }

    }

    private void logDebug(String msg) {
        Log.d("OplsNVBackupUI", msg);
    }

    /**
     * With reload false, only the current fields are drawn, as onCreate does. With reload true,
     * the three loads run first. The dynamic views are filled, then the static views in the same
     * way, and both buttons get new listeners on every call.
     */
    private void refreshViews(boolean reload) {
        if (reload) {
            loadReports();
            loadBuildInfo();
            loadDisabledStatus();
        }

        TextView dynamicV = (TextView)findViewById(R.id.dynamic_tatol);
        TextView dynamicV1 = (TextView)findViewById(R.id.dynamic_valid);
        TextView dynamicV2 = (TextView)findViewById(R.id.dynamic_verify);
        TextView dynamicV3 = (TextView)findViewById(R.id.dynamic_invalid_vip);
        TextView dynamicV4 = (TextView)findViewById(R.id.dynamic_build_time);
        String text = getString(R.string.nvbackup_tatol) + " ";
        dynamicV.setText(text + dynamicReport.total);

        text = getString(R.string.nvbackup_valid) + " ";
        // The valid count turns red when it is below floor(total × validRatio). For example, a
        // total of 100 gives a threshold of 80, so 79 is red and 80 is plain; a total of 7 gives
        // floor(5.6) = 5, so 4 is red.
        if (dynamicReport.valid < (int)Math.floor((double)dynamicReport.total * validRatio))
            text += new StringBuilder().append("<font color=\"#FF0000\">").append(dynamicReport.valid)
                    .append("</font>").toString();
        else
            text += dynamicReport.valid;
        dynamicV1.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));

        text = getString(R.string.nvbackup_verify) + " ";
        if (!dynamicReport.check)
            text += new StringBuilder().append("<font color=\"#FF0000\">")
                    .append(getString(R.string.nvbackup_op_status_error))
                    .append("</font>").toString();
        else
            text += getString(R.string.nvbackup_op_status_ok);

        dynamicV2.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));

        boolean printed = false;
        if (dynamicReport.backupedVip != null) {
            text = getString(R.string.nvbackup_invalid_vip) + " ";
            // For backupedVip {0, 5, 0, 12}, the text becomes the label followed by "5, 12, ", and
            // the trailing separator is removed below.
            for (int i = 0; i < dynamicReport.backupedVip.length; i++)
                if (dynamicReport.backupedVip[i] != 0) {
                    printed = true;
                    text += new StringBuilder()
                            .append(String.valueOf(dynamicReport.backupedVip[i]))
                            .append(", ").toString();
                }

        }

        // The substring drops the trailing ", " after the last number. The view is hidden when
        // every entry is zero or the array is null, and shown again when a later refresh has some.
        if (printed) {
            dynamicV3.setText(text.substring(0, text.length() - 2));
            dynamicV3.setVisibility(View.VISIBLE);
        } else
            dynamicV3.setVisibility(View.GONE);

        text = getString(R.string.nvbackup_build_time) + " ";
        if (buildInfo != null)
            text += buildInfo.formatValues(1);

        dynamicV4.setText(text);

        // The same five variables are reused for the static image's views.
        dynamicV = (TextView)findViewById(R.id.static_tatol);
        dynamicV1 = (TextView)findViewById(R.id.static_valid);
        dynamicV2 = (TextView)findViewById(R.id.static_verify);
        dynamicV3 = (TextView)findViewById(R.id.static_invalid_vip);
        dynamicV4 = (TextView)findViewById(R.id.static_build_time);

        text = getString(R.string.nvbackup_tatol) + " ";
        dynamicV.setText(text + staticReport.total);

        text = getString(R.string.nvbackup_valid) + " ";
        if (staticReport.valid < (int)Math.floor((double)staticReport.total * validRatio))
            text += new StringBuilder().append("<font color=\"#FF0000\">").append(staticReport.valid)
                    .append("</font>").toString();
        else
            text += staticReport.valid;
        dynamicV1.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));

        text = getString(R.string.nvbackup_verify) + " ";
        if (!staticReport.check)
            text += new StringBuilder().append("<font color=\"#FF0000\">")
                    .append(getString(R.string.nvbackup_op_status_error))
                    .append("</font>").toString();
        else
            text += getString(R.string.nvbackup_op_status_ok);
        dynamicV2.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));

        // The static VIP line is always hidden, so staticReport.backupedVip is never shown.
        dynamicV3.setVisibility(View.GONE);

        text = getString(R.string.nvbackup_build_time) + " ";
        // The argument mirrors the report parameters: 1 for the dynamic views and 0 for the static
        // ones.
        if (buildInfo != null)
            text += buildInfo.formatValues(0);

        dynamicV4.setText(text);

        // The box is looked up at the end of the first refreshViews(false) in onCreate, so later
        // loadDisabledStatus calls find it set.
        checkBox = (CheckBox)findViewById(R.id.checkBox);

        Button button = (Button)findViewById(R.id.restore);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestoreDialog();
            }
        });

        button = (Button)findViewById(R.id.backup);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(getString(R.string.nvbackup_op_backup));
                // Capturing the dialog in a local variable lets the worker close exactly this
                // dialog, even if the field has since been replaced by another showProgressDialog
                // or cleared by dismissProgressDialog.
                final ProgressDialog backupDialog = progressDialog;
                Runnable operateRun = new Runnable() {
                    @Override
                    public void run() {
                        byte[] params = new byte[] {
                            1
                        };
                        byte[] result = FakeSolveZaManager.getInstance(context)
                                .runNvBackup(params);
                        byte ret = 0;
                        if (result != null)
                            ret = result[0];

                        // This is called from the worker thread, and it closes the dialog shown
                        // for this backup before the result message is posted. The main thread may
                        // show the toast while the dialog is still closing.
                        backupDialog.dismiss();

                        handler.obtainMessage(2, ret, 0).sendToTarget();
                    }
                };

                // A null ThreadGroup places the worker in the calling thread's group.
                new Thread(null, operateRun).start();
            }
        });
    }

    private void showProgressDialog(String message) {
        // The dialog is built on the activity, so RestoreDialog can also show it. Because it is
        // not cancelable, it stays open until code dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showRestoreDialog() {
        Dialog dialog = new RestoreDialog(context);
        dialog.setTitle(R.string.nvbackup_op_restore);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void updateCheckBox() {
        // If the box has not been looked up yet, only the disabled field changes.
        if (null != checkBox)
            checkBox.setChecked(disabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        byte[] params = new byte[] {1};
        // Both reports are built from a one-byte array so that refreshViews(false) has objects to
        // read before the first modem query. setContentView must come before that call, because
        // refreshViews looks up views by id.
        dynamicReport = new NvBackupReport(params, 1);
        staticReport = new NvBackupReport(params, 1);
        setContentView(R.layout.activity_nvbackupui_upgrade);

        refreshViews(false);
    }

    private class RestoreDialog extends Dialog implements View.OnClickListener {
        private Button cancelButton;
        private Button confirmButton;

        public RestoreDialog(Context context) {
            super(context);
        }

        @Override
        public void onClick(View v) {
            // Cancel and confirm both reach dismiss(); any other id returns with the dialog still
            // open.
            switch (v.getId()) {
                case R.id.cancel :
                    break;
                case R.id.confirm :
                    showProgressDialog(getString(R.string.nvbackup_op_restore));
                    // The dialog is captured for the same reason as in the backup listener.
                    final ProgressDialog restoreDialog = progressDialog;
                    Runnable operateRun = new Runnable() {
                        @Override
                        public void run() {
                            byte[] params = new byte[] {
                                1
                            };
                            byte[] result = FakeSolveZaManager.getInstance(
                                    context).setBootupRestoreFlag(params);
                            // The first byte of the reply goes through message 2 exactly as for a
                            // backup, so the same success and error toasts appear.
                            byte ret = 0;
                            if (result != null)
                                ret = result[0];

                            restoreDialog.dismiss();

                            handler.obtainMessage(2, ret, 0).sendToTarget();
                        }
                    };

                    new Thread(null, operateRun).start();
                    break;
                default :
                    return;
            }

            // Closing this dialog right after the worker starts leaves only the progress dialog
            // visible during a restore.
            dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_dialog_nvbackup_restore);
            cancelButton = (Button)findViewById(R.id.cancel);
            // If the layout lacks either id, that button simply gets no listener.
            if (null != cancelButton)
                cancelButton.setOnClickListener(this);
            confirmButton = (Button)findViewById(R.id.confirm);
            if (null != confirmButton)
                confirmButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The message and dialog are cleared only while the load is still queued. Once message 3
        // has run, the handler has already closed the dialog.
        if (handler.hasMessages(3)) {
            handler.removeMessages(3);
            dismissProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Message m = handler.obtainMessage(3);
        // The message is queued before the dialog is shown, but the one-second delay means the
        // dialog exists when the handler dismisses it. Every resume reloads all data.
        handler.sendMessageDelayed(m, 1000L);
        showProgressDialog("加载中");
    }

}
