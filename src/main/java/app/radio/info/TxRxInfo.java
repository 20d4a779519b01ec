package app.radio.info;

import radioinfo.RxChainInfo;
import radioinfo.TxInfo;

/**
 * Transmit state and four receive chains of one radio technology, each with the state flag that
 * the modem reports (1 when valid); powers are in tenths of a dBm.
 */
public class TxRxInfo {
    private final int rx0State;
    private final RxChainInfo rx0;
    private final int rx1State;
    private final RxChainInfo rx1;
    private final int rx2State;
    private final RxChainInfo rx2;
    private final int rx3State;
    private final RxChainInfo rx3;
    private final int txState;
    private final TxInfo tx;

    /**
     * Each chain is paired with its state flag and is meaningful only when that flag is 1. Powers
     * are in tenths of a dBm: 235 is 23.5 dBm.
     */
    public TxRxInfo(int rx0State, RxChainInfo rx0, int rx1State, RxChainInfo rx1, int rx2State,
            RxChainInfo rx2, int rx3State, RxChainInfo rx3, int txState, TxInfo tx) {
        this.rx0State = rx0State;
        this.rx0 = rx0;
        this.rx1State = rx1State;
        this.rx1 = rx1;
        this.rx2State = rx2State;
        this.rx2 = rx2;
        this.rx3State = rx3State;
        this.rx3 = rx3;
        this.txState = txState;
        this.tx = tx;
    }

    public int getRx0State() {
        return rx0State;
    }

    public RxChainInfo getRx0() {
        return rx0;
    }

    public int getRx1State() {
        return rx1State;
    }

    public RxChainInfo getRx1() {
        return rx1;
    }

    public int getRx2State() {
        return rx2State;
    }

    public RxChainInfo getRx2() {
        return rx2;
    }

    public int getRx3State() {
        return rx3State;
    }

    public RxChainInfo getRx3() {
        return rx3;
    }

    public int getTxState() {
        return txState;
    }

    public TxInfo getTx() {
        return tx;
    }

    @Override
    public String toString() {
        // The chains are printed whatever their state flags say.
        return "TxRxInfo{rx0=" + rx0State + ":" + rx0 + ", rx1=" + rx1State + ":" + rx1
                + ", rx2=" + rx2State + ":" + rx2 + ", rx3=" + rx3State + ":" + rx3
                + ", tx=" + txState + ":" + tx + '}';
    }
}
