// Stand-in for the vendor radio library's transmit ADC query; not the real one.
package com.oplus.telephony;

/** The arguments of a transmit ADC read, in the order the app passes them. */
public class RfTxAdcInfo {
    public final int[] values;

    public RfTxAdcInfo(int radioTech, int band, int bandwidth, int ulChannel, int dlChannel,
            int dbm, int ant, int subband, int paIndex) {
        values = new int[] {radioTech, band, bandwidth, ulChannel, dlChannel, dbm, ant, subband, paIndex};
    }
}
