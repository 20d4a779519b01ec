// Stand-in for the vendor radio library's NR network status report; not the real one.
package com.oplus.telephony;

/** Whether NR is enabled. */
public class NrNetworkStatus {
    public boolean mEnableStatus;
}
