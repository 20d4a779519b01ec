package nvbackup;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * One NV backup report: how many NV items there are, how many of them are backed up, whether the
 * backup passed its check, the ids of the items that are not backed up and the NV image version.
 */
public class NvBackupInfo {
    public int totalCnt;
    public int backupCnt;
    public boolean checkResult;
    public int[] unbackupItems;
    public String nvImgVersion = "";

    public NvBackupInfo(int totalCnt, int backupCnt, boolean checkResult, int[] unbackupItems,
            String nvImgVersion) {
        this.totalCnt = totalCnt;
        this.backupCnt = backupCnt;
        this.checkResult = checkResult;
        this.unbackupItems = unbackupItems;
        // Null becomes "", so nvImgVersion is never null after either constructor.
        this.nvImgVersion = nvImgVersion != null ? nvImgVersion : "";
    }

    /**
     * Reads the first length bytes of a raw report: total and backed-up counts as little-endian
     * shorts, the check byte (1 passed), the count of items not backed up and their ids as shorts.
     * A report cut short leaves the rest 0.
     */
    public NvBackupInfo(byte[] data, int length) {
        // The length is clamped to the array, so a length too large reads only what data holds.
        ByteBuffer buf = ByteBuffer.wrap(data, 0, Math.min(length, data.length)).order(ByteOrder.LITTLE_ENDIAN);
        totalCnt = readShort(buf);
        backupCnt = readShort(buf);
        // Only byte 1 passes; a missing byte means not passed.
        checkResult = buf.hasRemaining() && buf.get() == 1;
        int count = buf.hasRemaining() ? buf.get() & 0xff : 0;
        // Capped at the whole shorts left: count 5 with 6 bytes left gives 3 ids.
        unbackupItems = new int[Math.min(count, buf.remaining() / 2)];
        for (int i = 0; i < unbackupItems.length; i++) {
            unbackupItems[i] = readShort(buf);
        }
    }

    /** The next little-endian unsigned short, or the one byte left, or 0 at the end. */
    static int readShort(ByteBuffer buf) {
        if (buf.remaining() >= 2) {
            // Masked to unsigned: bytes 34 12 give 0x1234 = 4660, and FF FF give 65535, not -1.
            return buf.getShort() & 0xffff;
        }
        // A lone last byte is taken as the value.
        return buf.hasRemaining() ? buf.get() & 0xff : 0;
    }

    @Override
    public String toString() {
        return "NvBackupInfo{total=" + totalCnt + ", backup=" + backupCnt + ", check=" + checkResult
                + ", unbackup=" + Arrays.toString(unbackupItems) + ", version=" + nvImgVersion + "}";
    }
}
