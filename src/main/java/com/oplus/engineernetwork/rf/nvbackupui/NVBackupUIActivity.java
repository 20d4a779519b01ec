/*
 * An Android screen for an engineering menu that shows the state of a static and a dynamic NV
 * backup reported by NvBackupManager, and lets the user start a backup or a restore or switch
 * restore on and off. The NvBackupCallback methods store each report in fields and post a message
 * to mHandler. The handler was created with the activity on its main thread, so it redraws the
 * views there. On every resume a query message resets both flags and asks for fresh state while a
 * loading dialog shows. Backup and restore calls run on new threads behind a non-cancelable
 * progress dialog, which the handler closes when a result arrives.
 */
package com.oplus.engineernetwork.rf.nvbackupui;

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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import nvbackup.NvBackupCallback;
import nvbackup.NvBackupInfo;
import nvbackup.NvBackupManager;
import app.radio.info.NvBackupMiscInfo;

import com.oplus.engineernetwork.R;
import com.oplus.telephony.RadioNvBackupStat;

public class NVBackupUIActivity extends Activity implements NvBackupCallback {
    private final static String TAG = "NVBackupUIActivity";

    /**
     * Message codes for mHandler: 1 carries a backup or restore result, 2 and 3 redraw the static
     * or dynamic rows, 4 redraws the restore switch, 5 is the resume-time query, and 6 and 7
     * forward the switch to the manager.
     */
    private static final int EVENT_NV_BACKUP_STATE_UPDATE  = 1;
    private static final int EVENT_UPDATE_STATIC_NV_STATE = 2;
    private static final int EVENT_UPDATE_DYNAMIC_NV_STATE = 3;
    private static final int EVENT_UPDATE_NV_RESTORE_STATE_VIEW = 4;
    private static final int EVENT_QUERY_NV_STATE = 5;
    private static final int EVENT_DISABLE_NV_RESTORE = 6;
    private static final int EVENT_ENABLE_NV_RESTORE = 7;

    private NvBackupManager mNvBackupManager;
    /**
     * A backup count is shown only if it reaches floor(totalCnt * validRatio). For example,
     * totalCnt 5 gives floor(4.0) = 4, so backupCnt 3 leaves the valid row empty and backupCnt 4
     * shows "4".
     */
    private double validRatio = 0.8;
    /**
     * Replaced on each non-null dynamic report, and given a placeholder in onCreate so a redraw
     * before the first report does not read null.
     */
    private  NvBackupInfo mDynamicInfo = null;

    /**
     * Both stay null until the first report, and until then the build-time rows show only their
     * label.
     */
    private NvBackupMiscInfo mDynamicMiscInfo = null;
    private NvBackupMiscInfo mStaticMiscInfo = null;
    private NvBackupInfo mStaticInfo = null;
    private ProgressDialog mProgress;
    private Context mActivityContext = null;
    private ToggleButton mNvRestoreTgBtn = null;
    private TextView mNvRestoreState = null;
    /**
     * Written by onDisableNvbkChanged before it posts event 4, and read by
     * refreshRestoreStateView.
     */
    private boolean mDisableNvbk = false;
    private TextView mDynamicImgVerView;
    private TextView mStaticImgVerView;
    /**
     * Confirmation dialog for a restore. Confirm starts the restore and cancel does nothing more,
     * and both then dismiss the dialog.
     */
    private class RestoreDialog extends Dialog implements View.OnClickListener {
        public RestoreDialog(Context context) {
            super(context);
        }

        private Button mCancelBtn;
        private Button mConfirmBtn;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm:
                    // This progress dialog stays up until an EVENT_NV_BACKUP_STATE_UPDATE message
                    // dismisses it.
                    showProgressDialog(getString(R.string.nvbackup_op_restore));
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            mNvBackupManager.restoreNv();
                        }
                    };
                    // restoreNv runs on its own thread, so the click returns at once and the
                    // progress dialog can draw.
                    Thread thread = new Thread(null, runnable);
                    thread.start();
                    break;
                case R.id.cancel:
                    break;
                default:
                    // A click from any other view returns here, so the dialog stays open.
                    return;
            }
            dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_dialog_nvbackup_restore);

            mCancelBtn = findViewById(R.id.cancel);
            if (mCancelBtn != null) {
                mCancelBtn.setOnClickListener(this);
            }
            mConfirmBtn = findViewById(R.id.confirm);
            if (mConfirmBtn != null) {
                mConfirmBtn.setOnClickListener(this);
            }
        }
    }

    /**
     * dispatchMessage is overridden rather than handleMessage, so every message sent to this
     * handler goes through the switch below.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Lets any Parcelable in the message's Bundle be rebuilt with this app's classes.
            msg.getData().setClassLoader(
                    NVBackupUIActivity.class.getClassLoader());
            logDebug("handle  msg.what: " + msg.what);
            switch (msg.what) {
                case EVENT_NV_BACKUP_STATE_UPDATE:
                    // This expects the dialog from a backup or restore click.
                    // dismissProgressDialog does nothing if no dialog is showing.
                    dismissProgressDialog();
                    // arg1 holds the reported state byte, widened to int. Only 1 gives the OK
                    // toast, and any other value, including a negative byte, gives the error
                    // toast.
                    Toast.makeText(mActivityContext,
                            (msg.arg1 == 1) ? mActivityContext.getString(R.string.nvbackup_op_status_ok)
                                    : mActivityContext.getString(R.string.nvbackup_op_status_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                case EVENT_UPDATE_STATIC_NV_STATE:
                    updateStaticView();
                    break;
                case EVENT_UPDATE_DYNAMIC_NV_STATE:
                    updateDynamicView();
                    break;
                case EVENT_UPDATE_NV_RESTORE_STATE_VIEW:
                    refreshRestoreStateView();
                    break;
                case EVENT_QUERY_NV_STATE:
                    // Closes the "loading..." dialog that onResume showed, and then starts the
                    // reset and query.
                    dismissProgressDialog();
                    resetNvState();
                    break;
                case EVENT_DISABLE_NV_RESTORE:
                    logDebug("handle  EVENT_DISABLE_NV_RESTORE");
                    // The switch already shows the user's click. Its label changes only when
                    // onDisableNvbkChanged posts event 4.
                    mNvBackupManager.disableNvRestore();
                    break;
                case EVENT_ENABLE_NV_RESTORE:
                    logDebug("handle EVENT_ENABLE_NV_RESTORE");
                    mNvBackupManager.enableNvRestore();
                    break;
                default:
                    break;
            }
        }
    };

    // update dynamic nv backup view after dynamic nv backup check completed
    private void updateDynamicView() {
        TextView dynamicTotalView = findViewById(R.id.dynamic_tatol);
        TextView dynamicValidView = findViewById(R.id.dynamic_valid);
        TextView dynamicVerfyView = findViewById(R.id.dynamic_verify);
        TextView dynamicVipView = findViewById(R.id.dynamic_invalid_vip);
        TextView dynamicBuildtimeView = findViewById(R.id.dynamic_build_time);

        String tmp = getString(R.string.nvbackup_tatol) + " ";
        dynamicTotalView.setText(tmp + mDynamicInfo.totalCnt);

        tmp = getString(R.string.nvbackup_valid) + " ";
        // The same threshold test as in updateStaticView. The valid row holds only its label when
        // the count is below it.
        if (mDynamicInfo.backupCnt >= (int) Math.floor(mDynamicInfo.totalCnt * validRatio)) {
            tmp += mDynamicInfo.backupCnt;
        }
        // The text goes through Html.fromHtml, so the string resources may carry markup.
        dynamicValidView.setText(Html.fromHtml(tmp, 0));

        tmp = getString(R.string.nvbackup_verify) + " ";
        // A false check result leaves only the label, with no failure text.
        if (mDynamicInfo.checkResult) {
            tmp += getString(R.string.nvbackup_op_status_ok);
        }
        dynamicVerfyView.setText(Html.fromHtml(tmp, 0));

        boolean hasInvalid = false;
        tmp = getString(R.string.nvbackup_invalid_vip) + " ";
        // Lists only the nonzero entries. For example, items {0, 5, 7} build "label 5, 7, ", and
        // the trailing comma and space are cut off below.
        if (mDynamicInfo.unbackupItems != null) {
            for (int i = 0; i < mDynamicInfo.unbackupItems.length; i++) {
                if (mDynamicInfo.unbackupItems[i] != 0) {
                    tmp += String.valueOf(mDynamicInfo.unbackupItems[i]) + ", ";
                    hasInvalid = true;
                }
            }
        }
        if (hasInvalid) {
            tmp = tmp.substring(0, tmp.length() - 2);
            dynamicVipView.setText(tmp);
            dynamicVipView.setVisibility(View.VISIBLE);
        } else {
            // With no nonzero items the row is hidden. It is made visible again if a later report
            // has items.
            dynamicVipView.setVisibility(View.GONE);
        }

        tmp = getString(R.string.nvbackup_build_time) + " ";
        if (mDynamicMiscInfo != null) {
            // The dynamic side passes 1 here, where updateStaticView passes 0.
            tmp += mDynamicMiscInfo.formatValues(1);
        }
        dynamicBuildtimeView.setText(tmp);


        tmp = getString(R.string.nv_image_version) + " ";
        // nvImgVersion is dereferenced, so it must be non-null. An empty value or "0" shows the
        // fixed placeholder word instead.
        if (!mDynamicInfo.nvImgVersion.equals("") && !mDynamicInfo.nvImgVersion.equals("0")) {
            tmp += mDynamicInfo.nvImgVersion;
        } else {
            tmp += "unkonw";
        }
        mDynamicImgVerView.setText(tmp);

    }

    // update static nv backup view after static nv backup check completed
    private void updateStaticView() {
        // Mirrors updateDynamicView but has no invalid-item row. The static one is hidden for good
        // in bindViews.
        TextView staticTotalView = findViewById(R.id.static_tatol);
        TextView staticValidView = findViewById(R.id.static_valid);
        TextView staticVerfyView = findViewById(R.id.static_verify);
        TextView staticBuildtimeView = findViewById(R.id.static_build_time);

        String tmp = getString(R.string.nvbackup_tatol) + " ";
        staticTotalView.setText(tmp + mStaticInfo.totalCnt);

        tmp = getString(R.string.nvbackup_valid) + " ";
        if (mStaticInfo.backupCnt >= (int) Math.floor(mStaticInfo.totalCnt * validRatio)) {
            tmp += mStaticInfo.backupCnt;
        }
        staticValidView.setText(Html.fromHtml(tmp, 0));

        tmp = getString(R.string.nvbackup_verify) + " ";
        if (mStaticInfo.checkResult) {
            tmp += getString(R.string.nvbackup_op_status_ok);
        }
        staticVerfyView.setText(Html.fromHtml(tmp, 0));

        tmp = getString(R.string.nvbackup_build_time) + " ";
        if (mStaticMiscInfo != null) {
            tmp += mStaticMiscInfo.formatValues(0);
        }
        staticBuildtimeView.setText(tmp);

        tmp = getString(R.string.nv_image_version) + " ";
        if (!mStaticInfo.nvImgVersion.equals("") && !mStaticInfo.nvImgVersion.equals("0")) {
            tmp += mStaticInfo.nvImgVersion;
        } else {
            tmp += "unknow";
        }
        mStaticImgVerView.setText(tmp);

    }

    private void showProgressDialog(String msg) {
        // Each call dismisses any earlier dialog before making a new one in mProgress.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        // Not cancelable, so only dismissProgressDialog or a later call to this method closes it.
        mProgress = new ProgressDialog(this);
        mProgress.setMessage(msg);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    private void showRestoreDialog() {
        // A new dialog is built for each click of the restore button.
        Dialog restoreDialog = new RestoreDialog(mActivityContext);
        restoreDialog.setTitle(R.string.nvbackup_op_restore);
        restoreDialog.setCanceledOnTouchOutside(false);
        restoreDialog.show();

    }
    private void refreshRestoreStateView() {
        logDebug("updateNvRestoreStateView isDisableNvbk: " + mDisableNvbk);
        if (mNvRestoreTgBtn != null) {
            // Checked means restore is enabled, the inverse of mDisableNvbk.
            mNvRestoreTgBtn.setChecked(!mDisableNvbk);
            String str = (mDisableNvbk ? ("" + "Disabled") : ("" + "Enabled"));
            // If the state label is missing, the switch is still updated and only the text is
            // skipped.
            if (mNvRestoreState == null) {
                return;
            }
            mNvRestoreState.setText(str);
        }
    }

    /**
     * Does nothing when no dialog is showing.
     */
    private void dismissProgressDialog() {
        if (mProgress == null) {
            return;
        }
        mProgress.dismiss();
        // Clearing the field makes repeated calls no-ops and keeps showProgressDialog from
        // dismissing a closed dialog again.
        mProgress = null;
    }

    private void resetNvFlags() {
        // Resets the flag for both arguments, 1 and then 0, before each query.
        mNvBackupManager.resetNvFlag((byte) 1);
        mNvBackupManager.resetNvFlag((byte) 0);
    }
    /**
     * Runs on the main thread from EVENT_QUERY_NV_STATE. The fresh state comes back later through
     * the callbacks.
     */
    private void resetNvState() {
        resetNvFlags();
        queryNvStatus();
    }

    private void queryNvStatus() {
        mNvBackupManager.queryNvState();
    }

    /**
     * Must run after setContentView. It fills the view fields that the update methods and
     * refreshRestoreStateView use.
     */
    private void bindViews() {
        Button mRestoreView;
        Button mBackupView;

        mDynamicImgVerView = findViewById(R.id.dynamic_nv_image_version);
        mStaticImgVerView = findViewById(R.id.static_nv_image_version);
        mNvRestoreTgBtn = findViewById(R.id.togglebutton_nv_restore);
        mNvRestoreState = findViewById(R.id.nv_restore_state);
        mRestoreView = findViewById(R.id.restore);
        // Both buttons are made visible here whatever the layout sets.
        mRestoreView.setVisibility(View.VISIBLE);
        mRestoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestoreDialog();
            }
        });

        mBackupView = findViewById(R.id.backup);
        mBackupView.setVisibility(View.VISIBLE);
        mBackupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(getString(R.string.nvbackup_op_backup));
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mNvBackupManager.backupNv();
                    }
                };
                Thread thread = new Thread(null, runnable);
                thread.start();
            }
        });

        // The click is turned into event 6 or 7, so the manager call runs on a later pass of the
        // main loop, after the click returns.
        mNvRestoreTgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNvRestoreChecked = mNvRestoreTgBtn.isChecked();
                Message msg;
                if (mNvRestoreChecked) {
                    logDebug("Click ToggleButton to enable nv restore");
                    msg = mHandler.obtainMessage(EVENT_ENABLE_NV_RESTORE);
                } else {
                    logDebug("Click ToggleButton to disable nv restore");
                    msg = mHandler.obtainMessage(EVENT_DISABLE_NV_RESTORE);
                }
                mHandler.sendMessageDelayed(msg, 0);
            }
        });

        TextView staticVipView1 = findViewById(R.id.static_invalid_vip);
        // The static invalid-item row is always hidden, and updateStaticView never fills it.
        staticVipView1.setVisibility(View.GONE);
    }
    /**
     * Holds the switch state from the last click and is written only by that listener.
     */
    private boolean mNvRestoreChecked = false;
    private void logDebug(String msg) {
        Log.d(TAG, msg);
    }
    private void logError(String msg) {
        Log.e(TAG, msg);
    }

    @Override
    public void onNvBackupStateUpdated(byte state) {
        logDebug("updateNvBackupStateView enter");
        // The state byte rides in arg1, and the handler treats 1 as success.
        mHandler.obtainMessage(EVENT_NV_BACKUP_STATE_UPDATE, state, 0).sendToTarget();
    }

    @Override
    public void onNvRestoreStateUpdated(byte state) {
        logDebug("updateNvRestoreStateView enter");
        // Restore results use the same event as backups, so both take the same dismiss-and-toast
        // path.
        mHandler.obtainMessage(EVENT_NV_BACKUP_STATE_UPDATE, state, 0).sendToTarget();

    }

    @Override
    public void onDisableNvbkChanged(boolean isDisableNvbk) {
        logDebug("setDisableNvbk enter");
        // Set before posting, so the handler reads the new value when it redraws.
        mDisableNvbk = isDisableNvbk;
        mHandler.obtainMessage(EVENT_UPDATE_NV_RESTORE_STATE_VIEW).sendToTarget();
    }

    @Override
    public void onStaticNvStateUpdated(Bundle bundle) {
        logDebug("updateStaticNvStateView enter");
        // The report is read under the key "keyObject". If it is null, the previous info stays and
        // the views are redrawn with it.
        RadioNvBackupStat radioStat
               = (RadioNvBackupStat) bundle.getParcelable("keyObject");
        if (radioStat != null) {
            mStaticInfo = new NvBackupInfo(radioStat.totalCnt,
                   radioStat.backupCnt, radioStat.checkResult, radioStat.unbackupItems, radioStat.nvImgVersion);
            logDebug("NvBackupStat static rpt " + mStaticInfo);
            // The static misc info is built with false as its last argument, and the dynamic one
            // with true.
            mStaticMiscInfo = new NvBackupMiscInfo(radioStat.year,
                    radioStat.month, radioStat.day, false);
            logDebug("NvBackupStat static mDynamicMiscInfo " + mStaticMiscInfo);
        } else {
            logError("NvBackupStat static is null");
        }
        mHandler.obtainMessage(EVENT_UPDATE_STATIC_NV_STATE).sendToTarget();
    }

    @Override
    public void onDynamicNvStateUpdated(Bundle bundle) {
        logDebug("updateDynamicNvStateView enter");
        RadioNvBackupStat radioStat
                = (RadioNvBackupStat) bundle.getParcelable("keyObject");
        if (radioStat != null) {
            // Also the array behind the invalid-item list that updateDynamicView walks.
            mDynamicInfo = new NvBackupInfo(radioStat.totalCnt,
                    radioStat.backupCnt, radioStat.checkResult, radioStat.unbackupItems, radioStat.nvImgVersion);
            logDebug("NvBackupStat dynamic rpt " + mDynamicInfo);
            mDynamicMiscInfo = new NvBackupMiscInfo(radioStat.year,
                    radioStat.month, radioStat.day, true);
            logDebug("NvBackupStat dynamic mDynamicMiscInfo " + mDynamicMiscInfo);
        } else {
            logError("NvBackupStat dynamic is null");
        }
        mHandler.obtainMessage(EVENT_UPDATE_DYNAMIC_NV_STATE).sendToTarget();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityContext = this;

        // A one-byte array {1} with length 1 seeds both info fields, so the views have data before
        // the first report.
        byte tmp00[] = new byte[1];
        tmp00[0] = 0x01;
        // The activity serves as both the context and the callback that receives every report.
        mNvBackupManager = new NvBackupManager(this, this);
        mDynamicInfo = new NvBackupInfo(tmp00, 1);
        mStaticInfo = new NvBackupInfo(tmp00, 1);
        setContentView(R.layout.activity_nvbackupui);

        // bindViews must follow setContentView, because findViewById needs the layout loaded.
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query is posted before the dialog is shown and runs only after onResume returns, so
        // the dialog is up before the handler dismisses it. This repeats on every resume.
        Message msg = mHandler.obtainMessage(EVENT_QUERY_NV_STATE);
        mHandler.sendMessageDelayed(msg, 0);
        showProgressDialog("loading...");
    }
}
