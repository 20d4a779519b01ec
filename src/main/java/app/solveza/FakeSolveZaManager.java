package app.solveza;

import android.content.Context;
import android.os.Bundle;

import app.engineer.telephony.OplusTelephonyManager2;

/**
 * The modem's NV backup hook: each call sends its command with the request bytes as "hookdata"
 * and returns the bytes that the modem answers, or null when it does not answer.
 */
public class FakeSolveZaManager {
    /** Telephony event of the NV backup hook; "cmd" picks the command. */
    private static final int EVENT_NV_HOOK = 6060;
    private static final int CMD_NV_IMAGE = 1;
    private static final int CMD_MISC_INFO = 2;
    private static final int CMD_NV_STATUS = 3;
    private static final int CMD_BACKUP = 4;
    private static final int CMD_BOOTUP_RESTORE = 5;

    private static FakeSolveZaManager sInstance;
    private final OplusTelephonyManager2 telephony;

    private FakeSolveZaManager(Context context) {
        telephony = OplusTelephonyManager2.getInstance(context);
    }

    /**
     * Synchronized, so only one instance is made. The context of the first call is the one that is
     * kept.
     */
    public static synchronized FakeSolveZaManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FakeSolveZaManager(context);
        }
        return sInstance;
    }

    /**
     * Always asks slot 0. It returns null when no Bundle comes back or when the answer has no
     * "hookdata".
     */
    private byte[] hook(int cmd, byte[] params) {
        Bundle data = new Bundle();
        data.putInt("cmd", cmd);
        data.putByteArray("hookdata", params);
        // A synchronous call that answers in the returned Bundle.
        Bundle answer = telephony.requestForTelephonyEvent(0, EVENT_NV_HOOK, data);
        return answer != null ? answer.getByteArray("hookdata") : null;
    }

    /** The backup report of the NV image params[0]: 1 dynamic, 0 static. */
    public byte[] getModemNvImage(byte[] params) {
        return hook(CMD_NV_IMAGE, params);
    }

    /** The dates of the dynamic and of the static backup, three bytes each. */
    public byte[] getNvBackupMiscInfo(byte[] params) {
        return hook(CMD_MISC_INFO, params);
    }

    /** A status item: byte 0 is 1 when the item is known, byte 1 its value. */
    public byte[] getNvStatus(byte[] params) {
        return hook(CMD_NV_STATUS, params);
    }

    /** Backs the NV items up; byte 0 of the answer is 1 on success. */
    public byte[] runNvBackup(byte[] params) {
        return hook(CMD_BACKUP, params);
    }

    /** Sets the flag that restores the NV items at the next start; byte 0 is 1 on success. */
    public byte[] setBootupRestoreFlag(byte[] params) {
        return hook(CMD_BOOTUP_RESTORE, params);
    }
}
