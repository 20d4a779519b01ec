// Stand-in for the vendor radio library's NV backup statistics; not the real one.
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/** Counts of the modem's NV items and of their backup, with the backup's date. */
public class RadioNvBackupStat implements Parcelable {
    public final int totalCnt, backupCnt, checkResult, unbackupItems, nvImgVersion;
    public final byte year, month, day;

    public RadioNvBackupStat(int totalCnt, int backupCnt, int checkResult, int unbackupItems,
            int nvImgVersion, byte year, byte month, byte day) {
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
        dest.writeIntArray(new int[] {totalCnt, backupCnt, checkResult, unbackupItems, nvImgVersion});
        dest.writeByteArray(new byte[] {year, month, day});
    }

    public static final Creator<RadioNvBackupStat> CREATOR = new Creator<RadioNvBackupStat>() {
        @Override
        public RadioNvBackupStat createFromParcel(Parcel in) {
            int[] v = in.createIntArray();
            byte[] d = in.createByteArray();
            return new RadioNvBackupStat(v[0], v[1], v[2], v[3], v[4], d[0], d[1], d[2]);
        }

        @Override
        public RadioNvBackupStat[] newArray(int size) {
            return new RadioNvBackupStat[size];
        }
    };
}
