/*
 * Names network types and converts integer codes or text to them; input that matches nothing gives
 * UNKNOWN, though parse throws on a null string because it trims first.
 */
package radio.util;

public enum NetworkType {
    GSM(0),
    CDMA(1),
    WCDMA(2),
    TDSCDMA(3),
    LTE(4),
    SUB6(5),
    CDMA_1XEVDO(6),
    LTE_High(90),
    NR5G_High(91),
    UNKNOWN(99);

    public int code = 0;

    private NetworkType(final int code) {
        this.code = code;
    }

    /**
     * Scans values() in declaration order; fromCode(90) gives LTE_High, fromCode(7) gives UNKNOWN.
     */
    public static NetworkType fromCode(int code) {
        NetworkType[] data = NetworkType.values();
        int lenth = data.length;

        for (int i = 0; i < lenth; ++i) {
            if (data[i].code == code) {
                return data[i];
            }
        }

        return UNKNOWN;
    }

    public static NetworkType parse(String value) {

        NetworkType networkType;
        try {
            networkType = Enum.valueOf(NetworkType.class, value.trim());

        } catch (IllegalArgumentException e) {
            // valueOf is case-sensitive, so "CDMA" gives CDMA but "cdma" reaches here and gives
            // CDMA_1XEVDO.
            if (value.trim().equalsIgnoreCase("nr5g")) {
                networkType = NetworkType.SUB6;
            } else if (value.trim().equalsIgnoreCase("cdma")) {
                networkType = NetworkType.CDMA_1XEVDO;
            } else {
                networkType = NetworkType.UNKNOWN;
            }
        }
        return networkType;
    }

}
