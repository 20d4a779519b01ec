// Stand-in for the vendor radio library's RF transmit request; not the real one.
package com.oplus.telephony;

/** One transmit setting that the RF tools send to the modem; the modem keeps power, switch and antenna. */
public class SubsysRadioTxInfo {
    public final int dbm;
    public final int onOff;
    public final int ant;

    public SubsysRadioTxInfo(int radioTech, int band, int bandwidth, int ulChannel, int dlChannel,
            int dbm, int onOff, int ant, int startRb, int rbNumber, int subband, int paIndex,
            int dutyCycle, int waveform, int modulation, int scs) {
        this.dbm = dbm;
        this.onOff = onOff;
        this.ant = ant;
    }
}
