// Stand-in for the vendor radio library's NV backup statistics; not the real one.
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counts of the modem's NV items and of their backup, whether the backup passed its check, the
 * ids of the items not backed up, the NV image version and the backup's date.
 */
public class RadioNvBackupStat implements Parcelable {
    public final int totalCnt, backupCnt;
    public final boolean checkResult;
    public final int[] unbackupItems;
    public final String nvImgVersion;
    public final byte year, month, day;

    public RadioNvBackupStat(int totalCnt, int backupCnt, boolean checkResult, int[] unbackupItems,
            String nvImgVersion, byte year, byte month, byte day) {
        this.totalCnt = totalCnt;
        this.backupCnt = backupCnt;
        this.checkResult = checkResult;
        this.unbackupItems = unbackupItems;
        this.nvImgVersion = nvImgVersion;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalCnt);
        dest.writeInt(backupCnt);
        dest.writeBoolean(checkResult);
        dest.writeIntArray(unbackupItems);
        dest.writeString(nvImgVersion);
        dest.writeByteArray(new byte[] {year, month, day});
    }

    public static final Creator<RadioNvBackupStat> CREATOR = new Creator<RadioNvBackupStat>() {
        @Override
        public RadioNvBackupStat createFromParcel(Parcel in) {
            int total = in.readInt();
            int backup = in.readInt();
            boolean check = in.readBoolean();
            int[] items = in.createIntArray();
            String version = in.readString();
            byte[] d = in.createByteArray();
            return new RadioNvBackupStat(total, backup, check, items, version, d[0], d[1], d[2]);
        }

        @Override
        public RadioNvBackupStat[] newArray(int size) {
            return new RadioNvBackupStat[size];
        }
    };
}
