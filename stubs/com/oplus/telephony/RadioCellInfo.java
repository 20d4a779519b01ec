// Stand-in for the vendor radio library's serving cell report; not the real one.
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/** The serving cell values that the radio info screen shows. */
public class RadioCellInfo implements Parcelable {
    public int rat, mcc, mnc, lac, cellid, arfcn, band, rssi, sinr;
    public int rrc_status, tx_power, bandwidth, nr5g_scs;

    private int[] values() {
        return new int[] {rat, mcc, mnc, lac, cellid, arfcn, band, rssi, sinr, rrc_status, tx_power,
                bandwidth, nr5g_scs};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(values());
    }

    public static final Creator<RadioCellInfo> CREATOR = new Creator<RadioCellInfo>() {
        @Override
        public RadioCellInfo createFromParcel(Parcel in) {
            int[] v = in.createIntArray();
            RadioCellInfo info = new RadioCellInfo();
            info.rat = v[0];
            info.mcc = v[1];
            info.mnc = v[2];
            info.lac = v[3];
            info.cellid = v[4];
            info.arfcn = v[5];
            info.band = v[6];
            info.rssi = v[7];
            info.sinr = v[8];
            info.rrc_status = v[9];
            info.tx_power = v[10];
            info.bandwidth = v[11];
            info.nr5g_scs = v[12];
            return info;
        }

        @Override
        public RadioCellInfo[] newArray(int size) {
            return new RadioCellInfo[size];
        }
    };
}
