/*
 * Reads and rewrites the IMEI SVN through AgingController, using either the on-screen field or a
 * value in the launching intent's data. onCreate requests the NV backup item and the current SVN,
 * and svnHandler gets the replies, shows the SVN and keeps the item's bytes. Setting writes the
 * backup item with first byte 1 plus the new SVN, then offers a reboot; restoring writes the item
 * with first byte 0. An intent value of 99 or 1 runs the same writes without the buttons once the
 * backup item arrives, and the reply finishes the activity.
 */
package com.oplus.engineernetwork.others.svn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineernetwork.R;
import com.oplus.telephony.EfsItems;
import com.oplus.telephony.NvItems;

import h2.AgingController;

import util.SystemPropertyUtil;
import util.FeatureFlags;

public class SVNUpdateTool extends Activity {
    private static final String TAG = "SVNUpdateTool";
    /**
     * Evaluated once when the class loads; on MTK it disables the restore button.
     */
    private static final boolean isMtkPlatform = SystemPropertyUtil.isMtkPlatform();

    private static final int EVENT_GET_SVN = 0;
    private static final int EVENT_SET_SVN = 1;
    private static final int EVENT_RESTORE_SVN = 2;

    /**
     * Reply codes. The ADB variants finish the activity instead of showing the reboot dialog, and
     * EVENT_NV_FILESYSTEM replies are only logged.
     */
    private static final int EVENT_NV_FILESYSTEM = 4;
    private static final int EVENT_NV_CUST_VALUE = 3;
    private static final int EVENT_ADB_SET_SVN = 5;
    private static final int EVENT_ADB_RESTORE_SVN = 6;

    private AgingController svnController;
    private TextView svnText;
    private Button setSvnButton;
    private Button restoreSvnButton;
    /**
     * Bytes of the NV backup item read at start. The second and third are written back unchanged
     * with every backup write, so only the first byte varies. All three are 0 until the
     * EVENT_NV_CUST_VALUE reply arrives.
     */
    private byte svnFirstByte;
    private byte svnSecondByte = 0;
    private byte svnThirdByte = 0;
    private PowerManager powerManager;
    /**
     * SVN requested through the intent data; runAdbTransfer uses it once and resets it to 0.
     */
    private int adbTransferSvn = 0;

    /**
     * Created with the no-arg constructor while the activity is being built, so replies are
     * handled on the main thread's looper.
     */
    private Handler svnHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            Log.d(TAG, "received  event " + msg.what);
            // A builder is made for every message but shown only for the set and restore replies.
            AlertDialog.Builder builder = new AlertDialog.Builder(SVNUpdateTool.this);
            switch (msg.what) {
                case EVENT_GET_SVN: {
                    byte[] keyByteArray = msg.getData().getByteArray("keyByteArray");
                    if (keyByteArray == null) {
                        Log.d(TAG, "EVENT_GET_SVN svn null");
                    } else {
                        // NvItems.ImeiSvn parses the raw bytes, and its mUeImeiSvn field is what
                        // the text field shows.
                        NvItems.ImeiSvn imeiSvn = new NvItems.ImeiSvn(keyByteArray);
                        svnText.setText(String.valueOf(imeiSvn.mUeImeiSvn));
                    }
                    break;
                }
                case EVENT_NV_CUST_VALUE:
                    byte[] keyByteArray = msg.getData().getByteArray("keyByteArray");
                    // With no data or fewer than three bytes, all three bytes fall back to 0.
                    // runAdbTransfer runs in both cases, so an intent request is still acted on
                    // when the read fails.
                    if (keyByteArray == null || keyByteArray.length < 3) {
                        svnFirstByte = 0;
                        svnSecondByte = 0;
                        svnThirdByte = 0;
                        runAdbTransfer();
                        break;
                    }
                    svnFirstByte = keyByteArray[0];
                    svnSecondByte = keyByteArray[1];
                    svnThirdByte = keyByteArray[2];
                    runAdbTransfer();
                    break;
                case EVENT_ADB_SET_SVN:
                    Log.d(TAG, "adb set svn response");
                    finish();
                    break;
                case EVENT_ADB_RESTORE_SVN:
                    Log.d(TAG, "adb restore svn response");
                    finish();
                    break;
                case EVENT_NV_FILESYSTEM: {
                    Log.d(TAG, "Set nvbackup response");
                    break;
                    }
                case EVENT_SET_SVN: {
                    Log.d(TAG, "svn set success.");
                    builder.setTitle(R.string.svn_alert_dialog_title);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.svn_update_message);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // The lint suppression covers PowerManager.reboot, which needs the REBOOT
                        // permission; OK restarts the device with the given reason string.
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.d(TAG, "Update SVN,reboot device");
                            powerManager.reboot("SVNUpdateTool EVENT_SET_SVN Request");
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.d(TAG, "Update SVN,Operator Cancle");
                        }
                    });
                    builder.show();
                    break;
                }
                case EVENT_RESTORE_SVN: {
                    Log.d(TAG, "Enable nvbackup success.");
                    builder.setTitle(R.string.svn_alert_dialog_title);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.svn_restore_message);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.d(TAG, "Enable nvbackup,reboot device");
                            powerManager.reboot("SVNUpdateTool EVENT_RESTORE_SVN Request");
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.d(TAG, "Enable nvbackup,Operator Cancle");
                        }
                    });
                    builder.show();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_svn_update_settings);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        svnController = new AgingController();
        // Both reads are sent before the views are looked up. adbTransferSvn is set only at the
        // end of this method, so runAdbTransfer sees the intent value only if the
        // EVENT_NV_CUST_VALUE reply is handled after onCreate returns.
        svnController.getNvBackupState(svnHandler.obtainMessage(EVENT_NV_CUST_VALUE));
        svnController.getImeiSvn(svnHandler.obtainMessage(EVENT_GET_SVN));

        svnText = (TextView) findViewById(R.id.text_svn);
        setSvnButton = (Button) findViewById(R.id.btn_svn);
        setSvnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String data = svnText.getText().toString();
                Log.d(TAG, "set svn = " + data);

                if (!TextUtils.isEmpty(data)) {
                    byte targetSvn;
                    try {
                        // The parsed int is cast to a byte, so values outside -128..127 wrap
                        // around; for example, "300" becomes 44. Empty or non-numeric text only
                        // logs.
                        targetSvn = (byte) Integer.parseInt(data);
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "invalid svn");
                        return;
                    }

                    // The backup item is requested first, with first byte 1 and the saved second
                    // and third bytes, then the SVN. Only the SVN reply opens the reboot dialog.
                    svnController.setNvBackupEnableOrDisable(new EfsItems.OemMcfgItem((byte) 1,
                                            svnSecondByte, svnThirdByte),
                                            svnHandler.obtainMessage(EVENT_NV_FILESYSTEM));

                    svnController.setImeiSvn(new NvItems.ImeiSvn((byte) targetSvn),
                                    svnHandler.obtainMessage(EVENT_SET_SVN));
                } else {
                    Log.d(TAG, "invalid svn");
                }
            }
        });

        restoreSvnButton = (Button) findViewById(R.id.restore_svn);
        // Only the enabled state changes. The click listener below is still attached, but a
        // disabled button gets no clicks.
        if (isMtkPlatform) {
            // MTK not support nv backup change
            Log.d(TAG, "MTK restore please reset devices.");
            restoreSvnButton.setEnabled(false);
        }
        restoreSvnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "reset default svn.");
                // Restore writes only the backup item, with first byte 0; the SVN value itself is
                // not written here.
                svnController.setNvBackupEnableOrDisable(new EfsItems.OemMcfgItem((byte) 0, svnSecondByte, svnThirdByte),
                                svnHandler.obtainMessage(EVENT_RESTORE_SVN));
            }
        });

        // response adb transfer value
        String transferValue = getIntent().getDataString();
        Log.d(TAG, "adb transfer value is " + transferValue);
        // Taken only when the feature flag allows it. A non-numeric value becomes 0, which
        // runAdbTransfer ignores.
        if (transferValue != null && FeatureFlags.isSvnUpdateSupported()) {
            int setSvn;
            try {
                setSvn = Integer.parseInt(transferValue);
            } catch (NumberFormatException e) {
                Log.d(TAG, "data value illegal");
                setSvn = 0;
            }
            adbTransferSvn = setSvn;
        } else {
            Log.i(TAG, "data value is null or project is not support");
        }
    }

    private void runAdbTransfer() {
        int setSvn = adbTransferSvn;
        // Cleared before acting, so a later EVENT_NV_CUST_VALUE reply cannot repeat the write.
        adbTransferSvn = 0;
        // Only 99 and 1 cause writes. 99 does what the set button does, with SVN 99, and 1 does
        // what the restore button does; each reply finishes the activity. Any other value,
        // including the default 0, does nothing.
        if (setSvn == 99) {
            Log.d(TAG, "adb set svn 99.");
            svnController.setNvBackupEnableOrDisable(new EfsItems.OemMcfgItem((byte) 1,
                                svnSecondByte, svnThirdByte),
                                svnHandler.obtainMessage(EVENT_NV_FILESYSTEM));

            svnController.setImeiSvn(new NvItems.ImeiSvn((byte) setSvn),
                            svnHandler.obtainMessage(EVENT_ADB_SET_SVN));
        } else if (setSvn == 1) {
            Log.d(TAG, "adb reset default svn"
                    + " enable nv backup.");
            svnController.setNvBackupEnableOrDisable(new EfsItems.OemMcfgItem((byte) 0,
                                svnSecondByte, svnThirdByte),
                                svnHandler.obtainMessage(EVENT_ADB_RESTORE_SVN));
        }
    }
}
