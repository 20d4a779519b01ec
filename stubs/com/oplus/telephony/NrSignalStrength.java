// Stand-in for the vendor radio library's NR signal strength report; not the real one.
package com.oplus.telephony;

/** The NR signal values that the radio info screen shows. */
public class NrSignalStrength {
    public int mRsrp;
    public int mSnr;
}
