/*
 * Maps an integer to a priority by ordinal; out-of-range indexes throw.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

public enum PriorityLevel {
    ORDINARY,
    LOW,
    HIGH;

    public static PriorityLevel fromIndex(int index) {
        return PriorityLevel.values()[index];
    }
}
