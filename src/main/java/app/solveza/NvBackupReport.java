package app.solveza;

import java.util.Arrays;

import nvbackup.NvBackupInfo;

/**
 * One raw NV backup report of the modem's hook, in the layout that NvBackupInfo reads: the count
 * of NV items (total), of those backed up (valid), whether the backup passed its check, and the
 * ids of the important items that are not backed up.
 */
public class NvBackupReport {
    public int total;
    public int valid;
    public boolean check;
    public int[] backupedVip;

    public NvBackupReport(byte[] data, int length) {
        NvBackupInfo info = new NvBackupInfo(data, length);
        total = info.totalCnt;
        valid = info.backupCnt;
        check = info.checkResult;
        backupedVip = info.unbackupItems;
    }

    @Override
    public String toString() {
        return "NvBackupReport{total=" + total + ", valid=" + valid + ", check=" + check
                + ", vip=" + Arrays.toString(backupedVip) + "}";
    }
}
