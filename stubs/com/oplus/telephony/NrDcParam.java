// Stand-in for the vendor radio library's NR dual connectivity report; not the real one.
package com.oplus.telephony;

/** The NR dual connectivity values that the radio info screen shows. */
public class NrDcParam {
    public int mDcnr;
    public int mEndc;
}
