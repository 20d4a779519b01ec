package radioinfo;

/**
 * The transmitter as the modem reports it: its state (1 while in traffic) and its power in
 * tenths of a dBm.
 */
public class TxInfo {
    /**
     * 1 while in traffic; any other value is passed on as reported.
     */
    private final int state;
    private final int power;

    public TxInfo(int state, int power) {
        this.state = state;
        this.power = power;
    }

    public int getState() {
        return state;
    }

    public int getPower() {
        return power;
    }

    /**
     * Prints the raw values; for example, txPwr=230 stands for 23.0 dBm.
     */
    @Override
    public String toString() {
        return "{inTraffic=" + state + ", txPwr=" + power + '}';
    }
}
