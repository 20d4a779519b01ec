package radioinfo;

/**
 * One receive chain as the modem reports it; powers are in tenths of a dBm.
 */
public class RxChainInfo {
    private final int isRadioTurned;
    private final int rxPower;
    private final int ecio;
    private final int rscp;
    private final int rsrp;
    /**
     * Kept as the modem reports it; no unit is applied to phase.
     */
    private final int phase;

    /**
     * Arguments come in the modem's order. For example, rxPower -955 is -95.5 dBm.
     */
    public RxChainInfo(int isRadioTurned, int rxPower, int ecio, int rscp, int rsrp, int phase) {
        this.isRadioTurned = isRadioTurned;
        this.rxPower = rxPower;
        this.ecio = ecio;
        this.rscp = rscp;
        this.rsrp = rsrp;
        this.phase = phase;
    }

    public int getRxPower() {
        return rxPower;
    }

    public int getRscp() {
        return rscp;
    }

    public int getRsrp() {
        return rsrp;
    }

    /**
     * Prints the raw values; for example, rsrp=-1100 stands for -110.0 dBm.
     */
    @Override
    public String toString() {
        return "{on=" + isRadioTurned + ", rxPwr=" + rxPower + ", ecio=" + ecio + ", rscp=" + rscp
                + ", rsrp=" + rsrp + ", phase=" + phase + '}';
    }
}
