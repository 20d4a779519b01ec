package nvbackup;

import android.os.Bundle;

/**
 * Receives what NvBackupManager hears from the modem. The calls may come on any thread.
 */
public interface NvBackupCallback {
    /** A backup finished: state 1 on success, 0 on failure. */
    void onNvBackupStateUpdated(byte state);

    /** A restore finished: state 1 on success, 0 on failure. */
    void onNvRestoreStateUpdated(byte state);

    /** Whether the modem keeps the NV restore disabled. */
    void onDisableNvbkChanged(boolean isDisableNvbk);

    /** The static NV backup report: a RadioNvBackupStat under "keyObject". */
    void onStaticNvStateUpdated(Bundle bundle);

    /** The dynamic NV backup report: a RadioNvBackupStat under "keyObject". */
    void onDynamicNvStateUpdated(Bundle bundle);
}
