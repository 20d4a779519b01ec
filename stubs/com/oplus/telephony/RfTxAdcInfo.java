// Stand-in for the vendor radio library's transmit ADC query; not the real one.
package com.oplus.telephony;

/** A transmit ADC read; the stand-in modem answers it from the power it transmits. */
public class RfTxAdcInfo {
    public RfTxAdcInfo(int radioTech, int band, int bandwidth, int ulChannel, int dlChannel,
            int dbm, int ant, int subband, int paIndex) {
    }
}
