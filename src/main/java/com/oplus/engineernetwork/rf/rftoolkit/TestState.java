/*
 * Four test states: PASS, FAIL, PENDING and UNKNOWN.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

public enum TestState {
    PASS,
    FAIL,
    PENDING,
    UNKNOWN
}
