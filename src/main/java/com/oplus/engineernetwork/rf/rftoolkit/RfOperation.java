/*
 * Lists three RF operation kinds; no values or behavior are attached here.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

public enum RfOperation {
    BYPASS_TEST,
    HDET_MEASURE,
    SWITCHOFF_GPS
}
