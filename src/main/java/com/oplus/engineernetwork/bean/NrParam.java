package com.oplus.engineernetwork.bean;

/**
 * The NR serving cell values of the radio info screen: id, the key of the value in an NR info
 * Bundle, and the decimals it is shown with.
 */
public enum NrParam {
    BANDWIDTH(0, "NR_BANDWIDTH", 0),
    SUBCARRIER_SPACING(1, "SUBCARRIER_SPACING", 0),
    BAND(2, "NR_BAND", 0),
    ARFCN(3, "NR_ARFCN", 0),
    PCI(4, "NR_PCI", 0),
    RSRP(5, "NR_RSRP", 1),
    RSRQ(6, "NR_RSRQ", 1),
    SINR(7, "NR_SINR", 1),
    TX_POWER(8, "NR_TX_POWER", 0),
    BLER(9, "NR_BLER", 2);

    public final int id;
    public final String key;
    public final int precision;

    NrParam(int id, String key, int precision) {
        this.id = id;
        this.key = key;
        this.precision = precision;
    }
}
