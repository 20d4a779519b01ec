/*
 * Test modes resolved by ordinal or by trimmed constant name, with Unknown as the fallback for
 * unmatched names.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

public enum TestMode {
    CustomService,
    QtTest,
    Expert,
    Factory,
    Diagnostic,
    NPT,
    CLSS,
    Unknown;

    /**
     * Indexes values() directly, so reordering constants changes results and out-of-range input
     * throws.
     */
    public static TestMode fromIndex(int which) {
        return TestMode.values()[which];
    }
    /**
     * Make a Enum.fromString(), to create TestMode object from string
     */
    public static TestMode fromString(String str) {
        try {
            return Enum.valueOf(TestMode.class, str.trim());
        } catch (IllegalArgumentException ex) {
            return Unknown;
        }
    }
}
