// Stand-in for the vendor radio library's LTE carrier aggregation report; not the real one.
package com.oplus.telephony;

import java.util.Arrays;

/** The raw CA values of one report. */
public class LteCaInfo {
    private final int[] info;

    public LteCaInfo(int[] info, int length) {
        this.info = Arrays.copyOf(info, length);
    }

    public int[] getLteCaInfo() {
        return info;
    }
}
