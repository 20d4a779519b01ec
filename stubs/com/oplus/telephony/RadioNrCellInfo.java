// Stand-in for the vendor radio library's NR serving cell report; not the real one.
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/** The NR serving cell values that the radio info screen shows. */
public class RadioNrCellInfo implements Parcelable {
    public int band, bandwidth, arfcn, pci, rsrp, rsrq, sinr, bler, scs;

    private int[] values() {
        return new int[] {band, bandwidth, arfcn, pci, rsrp, rsrq, sinr, bler, scs};
    }

    @Override
    public String toString() {
        return "RadioNrCellInfo" + Arrays.toString(values());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(values());
    }

    public static final Creator<RadioNrCellInfo> CREATOR = new Creator<RadioNrCellInfo>() {
        @Override
        public RadioNrCellInfo createFromParcel(Parcel in) {
            int[] v = in.createIntArray();
            RadioNrCellInfo info = new RadioNrCellInfo();
            info.band = v[0];
            info.bandwidth = v[1];
            info.arfcn = v[2];
            info.pci = v[3];
            info.rsrp = v[4];
            info.rsrq = v[5];
            info.sinr = v[6];
            info.bler = v[7];
            info.scs = v[8];
            return info;
        }

        @Override
        public RadioNrCellInfo[] newArray(int size) {
            return new RadioNrCellInfo[size];
        }
    };
}
