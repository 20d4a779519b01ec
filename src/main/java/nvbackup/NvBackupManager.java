package nvbackup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.engineer.telephony.EngineerStsManager;

/**
 * Backs up, restores and reports the modem's NV items through EngineerStsManager, and tells the
 * callback each reply. Replies come back on the main looper.
 */
public class NvBackupManager {
    private static final String TAG = "NvBackupManager";
    private static final int EVENT_BACKUP_DONE = 1;
    private static final int EVENT_RESTORE_DONE = 2;
    private static final int EVENT_STAT_DONE = 3;
    private static final int EVENT_RESTORE_STATE_SET = 4;
    private static final int EVENT_RESTORE_ALLOWED = 5;
    /** Report types of getNvBackupStat. */
    private static final byte TYPE_STATIC = 0;
    private static final byte TYPE_DYNAMIC = 1;

    private final NvBackupCallback callback;
    private final EngineerStsManager sts;
    /** Per report type: set once its report came in; resetNvFlag clears it so it is asked again. */
    private final boolean[] reported = new boolean[2];

    /**
     * On the main looper, so every reply is handled on the main thread, whatever thread made the
     * request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Success only with result 0 in the reply Bundle; a missing Bundle or key counts as
            // failure.
            boolean ok = data != null && data.getInt("result", -1) == 0;
            Log.d(TAG, "handleMessage what:" + msg.what + " ok:" + ok);
            switch (msg.what) {
                case EVENT_BACKUP_DONE:
                    callback.onNvBackupStateUpdated((byte) (ok ? 1 : 0));
                    break;
                case EVENT_RESTORE_DONE:
                    callback.onNvRestoreStateUpdated((byte) (ok ? 1 : 0));
                    break;
                case EVENT_STAT_DONE:
                    if (ok) {
                        // arg1 is the report type set in queryNvState; a failed report stays
                        // stale, so the next query asks again.
                        reported[msg.arg1] = true;
                    }
                    // Any type but dynamic goes to the static callback, and the Bundle is passed
                    // on even after a failure.
                    if (msg.arg1 == TYPE_DYNAMIC) {
                        callback.onDynamicNvStateUpdated(data);
                    } else {
                        callback.onStaticNvStateUpdated(data);
                    }
                    break;
                case EVENT_RESTORE_STATE_SET:
                    // After setting the restore state, whether restore is allowed is read again,
                    // so the callback sees the change.
                    sts.restoreNvBackupAllowed(obtainMessage(EVENT_RESTORE_ALLOWED));
                    break;
                case EVENT_RESTORE_ALLOWED:
                    if (ok) {
                        // keyByte 1 means allowed, so any other value reports restore disabled; a
                        // failed read reports nothing.
                        callback.onDisableNvbkChanged(data.getByte("keyByte") != 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public NvBackupManager(Context context, NvBackupCallback callback) {
        this.callback = callback;
        // Always slot 0; context serves only this lookup.
        this.sts = EngineerStsManager.getInstanceBySlotId(context, 0);
    }

    public void backupNv() {
        sts.backupNvBackup(handler.obtainMessage(EVENT_BACKUP_DONE));
    }

    public void restoreNv() {
        sts.restoreNvBackup(handler.obtainMessage(EVENT_RESTORE_DONE));
    }

    public void enableNvRestore() {
        sts.setNvRestoreState((byte) 1, handler.obtainMessage(EVENT_RESTORE_STATE_SET));
    }

    public void disableNvRestore() {
        sts.setNvRestoreState((byte) 0, handler.obtainMessage(EVENT_RESTORE_STATE_SET));
    }

    /** Marks the report of type (0 static, 1 dynamic) as stale, so the next query asks for it. */
    public void resetNvFlag(byte type) {
        // Only 0 and 1 are valid; other values throw ArrayIndexOutOfBoundsException.
        reported[type] = false;
    }

    /** Asks for each stale report and for whether the NV restore is allowed. */
    public void queryNvState() {
        for (byte type : new byte[] {TYPE_STATIC, TYPE_DYNAMIC}) {
            if (!reported[type]) {
                sts.getNvBackupStat(type, handler.obtainMessage(EVENT_STAT_DONE, type, 0));
            }
        }
        // Asked on every query, unlike the reports.
        sts.restoreNvBackupAllowed(handler.obtainMessage(EVENT_RESTORE_ALLOWED));
    }
}
