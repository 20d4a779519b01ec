package radio.info;

/**
 * Display names of the radio access technologies, indexed by TelephonyManager network type.
 */
public final class RatNames {
    /** Index 0 is NETWORK_TYPE_UNKNOWN, 20 NETWORK_TYPE_NR. */
    public static final String[] NAMES = {
        "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA",
        "HSPA", "iDEN", "EVDO_B", "LTE", "eHRPD", "HSPA+", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"
    };

    /**
     * Not instantiable. NAMES has 21 entries, so a network type above 20 has no name here.
     */
    private RatNames() {
    }
}
