/*
 * Duty-cycle choices with codes 0 to 6, plus 255 shared by PERCENT_100 and PERCENT_UNKNOWN;
 * fromString matches names case-insensitively and falls back to PERCENT_UNKNOWN.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

public enum SamplePercent {
    PERCENT_5P2 (0),
    PERCENT_10 (1),
    PERCENT_20 (2),
    PERCENT_25 (3),
    PERCENT_40 (4),
    PERCENT_43 (5),
    PERCENT_50 (6),
    PERCENT_100 (255),
    PERCENT_UNKNOWN (255);
    public int percent;

    SamplePercent(int percent) {
        this.percent = percent;
    }

    public static SamplePercent fromString(String str) {
        try {
            return valueOf(str.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return PERCENT_UNKNOWN;
        }
    }
}
