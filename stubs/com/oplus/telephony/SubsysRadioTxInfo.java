// Stand-in for the vendor radio library's RF transmit request; not the real one.
package com.oplus.telephony;

/** One transmit setting that the RF tools send to the modem. */
public class SubsysRadioTxInfo {
    public final int radioTech, band, bandwidth, ulChannel, dlChannel, dbm, onOff, ant;
    public final int startRb, rbNumber, subband, paIndex, dutyCycle, waveform, modulation, scs;

    public SubsysRadioTxInfo(int radioTech, int band, int bandwidth, int ulChannel, int dlChannel,
            int dbm, int onOff, int ant, int startRb, int rbNumber, int subband, int paIndex,
            int dutyCycle, int waveform, int modulation, int scs) {
        this.radioTech = radioTech;
        this.band = band;
        this.bandwidth = bandwidth;
        this.ulChannel = ulChannel;
        this.dlChannel = dlChannel;
        this.dbm = dbm;
        this.onOff = onOff;
        this.ant = ant;
        this.startRb = startRb;
        this.rbNumber = rbNumber;
        this.subband = subband;
        this.paIndex = paIndex;
        this.dutyCycle = dutyCycle;
        this.waveform = waveform;
        this.modulation = modulation;
        this.scs = scs;
    }
}
