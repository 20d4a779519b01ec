/*
 * Result categories PASS, FAIL, EXPECTION and UNKNOWN, counted by getCaseCountFor.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

public enum TestResult {
    PASS(0),
    FAIL(1),
    EXPECTION(2),
    UNKNOWN(3);

    TestResult(int value) {
    }
}
