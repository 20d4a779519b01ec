// Stand-in for the vendor radio library's transmit and receive chain report; not the real one.
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/** Transmit state and four receive chains; power values in tenths of a dBm. */
public class RadioTxRxInfo implements Parcelable {
    /** One receive chain. */
    public static class RxChain {
        private final int[] v;

        public RxChain(int isRadioTurned, int rxPwr, int ecio, int rscp, int rsrp, int phase) {
            v = new int[] {isRadioTurned, rxPwr, ecio, rscp, rsrp, phase};
        }

        public int getIsRadioTurned() {
            return v[0];
        }

        public int getRxPwr() {
            return v[1];
        }

        public int getEcio() {
            return v[2];
        }

        public int getRscp() {
            return v[3];
        }

        public int getRsrp() {
            return v[4];
        }

        public int getPhase() {
            return v[5];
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

    /** rx holds four chains; a chain is valid when its radio is turned on. */
    public RadioTxRxInfo(int txValid, Tx tx, RxChain[] rx) {
        this.txValid = txValid;
        this.tx = tx;
        this.rx = rx;
        rxValid = new int[rx.length];
        for (int i = 0; i < rx.length; i++) {
            rxValid[i] = rx[i].getIsRadioTurned();
        }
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
        dest.writeInt(rx.length);
        for (RxChain chain : rx) {
            dest.writeIntArray(chain.v);
        }
    }

    public static final Creator<RadioTxRxInfo> CREATOR = new Creator<RadioTxRxInfo>() {
        @Override
        public RadioTxRxInfo createFromParcel(Parcel in) {
            int[] t = in.createIntArray();
            RxChain[] rx = new RxChain[in.readInt()];
            for (int i = 0; i < rx.length; i++) {
                int[] c = in.createIntArray();
                rx[i] = new RxChain(c[0], c[1], c[2], c[3], c[4], c[5]);
            }
            return new RadioTxRxInfo(t[0], new Tx(t[1], t[2]), rx);
        }

        @Override
        public RadioTxRxInfo[] newArray(int size) {
            return new RadioTxRxInfo[size];
        }
    };
}
