// Stand-in for the vendor telephony transmit and receive chain report; not the real one.
package com.android.internal.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/** Transmit state and four receive chains; power values in tenths of a dBm. */
public class OplusTxRxInfo implements Parcelable {
    /** One receive chain. */
    public static class RxChain {
        private final int rxPwr;
        private final int rscp;
        private final int rsrp;

        public RxChain(int rxPwr, int rscp, int rsrp) {
            this.rxPwr = rxPwr;
            this.rscp = rscp;
            this.rsrp = rsrp;
        }

        public int getRxPwr() {
            return rxPwr;
        }

        public int getRscp() {
            return rscp;
        }

        public int getRsrp() {
            return rsrp;
        }
    }

    /** The transmitter. */
    public static class Tx {
        private final int isInTraffic;
        private final int txPwr;

        public Tx(int isInTraffic, int txPwr) {
            this.isInTraffic = isInTraffic;
            this.txPwr = txPwr;
        }

        public int getIsInTraffic() {
            return isInTraffic;
        }

        public int getTxPwr() {
            return txPwr;
        }
    }

    private final int txValid;
    private final Tx tx;
    private final int[] rxValid;
    private final RxChain[] rx;

    /** rxValid and rx hold four chains each. */
    public OplusTxRxInfo(int txValid, Tx tx, int[] rxValid, RxChain[] rx) {
        this.txValid = txValid;
        this.tx = tx;
        this.rxValid = rxValid;
        this.rx = rx;
    }

    public int getTxValid() {
        return txValid;
    }

    public Tx getTx() {
        return tx;
    }

    public int getRxChain0Valid() {
        return rxValid[0];
    }

    public int getRxChain1Valid() {
        return rxValid[1];
    }

    public int getRxChain2Valid() {
        return rxValid[2];
    }

    public int getRxChain3Valid() {
        return rxValid[3];
    }

    public RxChain getRxChain0() {
        return rx[0];
    }

    public RxChain getRxChain1() {
        return rx[1];
    }

    public RxChain getRxChain2() {
        return rx[2];
    }

    public RxChain getRxChain3() {
        return rx[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(new int[] {txValid, tx.isInTraffic, tx.txPwr});
        dest.writeIntArray(rxValid);
        for (RxChain chain : rx) {
            dest.writeIntArray(new int[] {chain.rxPwr, chain.rscp, chain.rsrp});
        }
    }

    public static final Creator<OplusTxRxInfo> CREATOR = new Creator<OplusTxRxInfo>() {
        @Override
        public OplusTxRxInfo createFromParcel(Parcel in) {
            int[] t = in.createIntArray();
            int[] valid = in.createIntArray();
            RxChain[] rx = new RxChain[valid.length];
            for (int i = 0; i < rx.length; i++) {
                int[] c = in.createIntArray();
                rx[i] = new RxChain(c[0], c[1], c[2]);
            }
            return new OplusTxRxInfo(t[0], new Tx(t[1], t[2]), valid, rx);
        }

        @Override
        public OplusTxRxInfo[] newArray(int size) {
            return new OplusTxRxInfo[size];
        }
    };
}
