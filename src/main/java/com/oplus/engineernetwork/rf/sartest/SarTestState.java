/*
 * States assigned to SAR test events, such as INITIAL, TRUE, FALSE and INVALID.
 */
package com.oplus.engineernetwork.rf.sartest;

public enum SarTestState
{
    INITIAL,
    TRUE,
    FALSE,
    INVALID,
    TIMEOUT,
    FAR,
    NEAR;
}
