package com.oplus.engineernetwork.rf.rftoolkit;

public enum AgingMode {
    Default,
    VccAging,
    Invalid;

    /**
     * Make a Enum.fromString(), to create AgingMode object from string
     */
    public static AgingMode fromString(String str) {
        try {
            // Matching is exact after trimming, so case must match; a null str throws instead of
            // returning Invalid.
            return Enum.valueOf(AgingMode.class, str.trim());
        } catch (IllegalArgumentException ex) {
            return Invalid;
        }
    }
}
