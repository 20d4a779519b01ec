package app.radio.info;

/**
 * One RF aging item: a band of one radio technology (type 0 WCDMA, 1 TD-SCDMA, 2 LTE, 3 GSM,
 * 4 CDMA, 6 NR) on one channel, the power it transmits (tenths of a dBm) and, while a test runs,
 * whether it transmits and the power read back in each round (hundredths of a dBm).
 */
public class VeldaZoItem {
    public String name;
    public int type;
    public int band;
    public int channel;
    public int dlChannel;
    /**
     * Tenths of a dBm: 230 is 23.0 dBm. A short holds at most 32767.
     */
    public short power;
    public int antenna;
    public int side;
    public int bandwidth;
    public int bandwidthFlag;
    public int spacing;
    public int txCount;
    public int highChannel;
    public int path;
    public int state;
    public boolean enabled;
    public boolean skipped;
    public boolean txOn;
    /**
     * One read-back power per round, in hundredths of a dBm: 2300 is 23.00 dBm.
     */
    public int[] txPowers = new int[4];
    /** Resource blocks: first one and count. */
    public int rbStart;
    public int rbCount;
    /** LTE/NR transmit configuration handed to the modem with the power. */
    public int txConfig;
    /** Whether this item needs a VSWR or DPD check (MediaTek). */
    public boolean needVswr;
    public boolean needDpd;
    /** Set once the item has been measured; the pass of each round (MediaTek). */
    public boolean tested;
    /**
     * Indexed by round, like txPowers.
     */
    public boolean[] results = new boolean[4];
    /** Set when the modem's calibration NV could not be read for this item. */
    public boolean nvReadFailed;

    @Override
    public String toString() {
        return "{" + name + " type=" + type + " band=" + band + " ch=" + channel + "/" + dlChannel
                + " pwr=" + power + " ant=" + antenna + " bw=" + bandwidth + "}";
    }
}
