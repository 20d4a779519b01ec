/*
 * Enumerates eight antenna kinds, each carrying a fixed integer code from 0 to 7 read via
 * getCode().
 */
package radio.util;

public enum AntennaType {
    UP_ANT(0),
    DOWN_ANT(1),
    MIMO_UP_ANT(2),
    MIMO_DOWN_ANT(3),
    NR_PRX_ANT(4),
    NR_DRX_ANT(5),
    NR_PRX_MIMO_ANT(6),
    NR_DRX_MIMO_ANT(7);

    private int code;

    private AntennaType(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
