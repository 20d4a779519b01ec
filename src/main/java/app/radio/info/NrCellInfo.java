package app.radio.info;

/**
 * One NR serving cell report as the modem gives it: RSRP, RSRQ and BLER scaled by 100.
 */
public class NrCellInfo {
    public final int band;
    public final int bandwidth;
    public final int arfcn;
    public final int pci;
    public final int rsrp;
    public final int rsrq;
    public final int sinr;
    public final int bler;
    public final int scs;

    public NrCellInfo(int band, int bandwidth, int arfcn, int pci, int rsrp, int rsrq, int sinr,
            int bler, int scs) {
        this.band = band;
        this.bandwidth = bandwidth;
        this.arfcn = arfcn;
        this.pci = pci;
        // RSRP, RSRQ and BLER are scaled by 100: an RSRP of -9550 is -95.50.
        this.rsrp = rsrp;
        this.rsrq = rsrq;
        this.sinr = sinr;
        this.bler = bler;
        this.scs = scs;
    }
}
