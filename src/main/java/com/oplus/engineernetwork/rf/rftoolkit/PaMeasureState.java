/*
 * Five constants for PaMeasureState steps, INIT through PA_OFF, with no logic.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

public enum PaMeasureState {
    INIT,
    PA_ON,
    WAITING,
    MEASURING,
    PA_OFF;
}
