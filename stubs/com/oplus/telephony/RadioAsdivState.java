// Stand-in for the vendor radio library's antenna switch state; not the real one.
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/** Antenna switch state: one entry per radio technology, length entries in all. */
public class RadioAsdivState implements Parcelable {
    public final int[] rat;
    public final int[] sub;
    public final int[] position;
    public final int length;

    public RadioAsdivState(int[] rat, int[] sub, int[] position, int length) {
        this.rat = rat;
        this.sub = sub;
        this.position = position;
        this.length = length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(rat);
        dest.writeIntArray(sub);
        dest.writeIntArray(position);
        dest.writeInt(length);
    }

    public static final Creator<RadioAsdivState> CREATOR = new Creator<RadioAsdivState>() {
        @Override
        public RadioAsdivState createFromParcel(Parcel in) {
            return new RadioAsdivState(in.createIntArray(), in.createIntArray(),
                    in.createIntArray(), in.readInt());
        }

        @Override
        public RadioAsdivState[] newArray(int size) {
            return new RadioAsdivState[size];
        }
    };
}
