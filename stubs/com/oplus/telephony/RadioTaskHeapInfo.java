// Stand-in for the vendor radio library's modem task heap report; not the real one.
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/** Heap use of one modem task. */
public class RadioTaskHeapInfo implements Parcelable {
    public final String taskName;
    public final int mHeapUsed;

    public RadioTaskHeapInfo(String taskName, int heapUsed) {
        this.taskName = taskName;
        this.mHeapUsed = heapUsed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskName);
        dest.writeInt(mHeapUsed);
    }

    public static final Creator<RadioTaskHeapInfo> CREATOR = new Creator<RadioTaskHeapInfo>() {
        @Override
        public RadioTaskHeapInfo createFromParcel(Parcel in) {
            return new RadioTaskHeapInfo(in.readString(), in.readInt());
        }

        @Override
        public RadioTaskHeapInfo[] newArray(int size) {
            return new RadioTaskHeapInfo[size];
        }
    };
}
