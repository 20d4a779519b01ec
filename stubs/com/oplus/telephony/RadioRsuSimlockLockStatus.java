// Stand-in for the vendor radio library's SIM lock status; not the real one.
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/** The SIM lock category status. */
public class RadioRsuSimlockLockStatus implements Parcelable {
    private final byte categoryStatus;

    public RadioRsuSimlockLockStatus(byte categoryStatus) {
        this.categoryStatus = categoryStatus;
    }

    public byte getCategoryStatus() {
        return categoryStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(categoryStatus);
    }

    public static final Creator<RadioRsuSimlockLockStatus> CREATOR = new Creator<RadioRsuSimlockLockStatus>() {
        @Override
        public RadioRsuSimlockLockStatus createFromParcel(Parcel in) {
            return new RadioRsuSimlockLockStatus(in.readByte());
        }

        @Override
        public RadioRsuSimlockLockStatus[] newArray(int size) {
            return new RadioRsuSimlockLockStatus[size];
        }
    };
}
