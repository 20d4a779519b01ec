/*
 * Maps modulation names to numeric codes; fromString trims and upper-cases its input, so " qam16 "
 * gives QAM16 and an unknown name gives DEFAULT (-1).
 */
package com.oplus.engineernetwork.rf.rftoolkit;

public enum Modulation {
    DEFAULT (-1),
    QPSK (0),
    QAM16 (1),
    QAM64 (2),
    QAM256 (3),
    BPSK (4);
    public int value;

    private Modulation(int i) {
        this.value = i;
    }

    public static Modulation fromString(String str) {
        try {
            return valueOf(str.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return DEFAULT;
        }
    }
}
