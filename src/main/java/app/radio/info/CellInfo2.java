package app.radio.info;

/**
 * The serving cell of one SIM slot as the radio info screen keeps it. -1 marks a value that was
 * not reported.
 */
public class CellInfo2 {
    private int rat;
    private int mcc;
    private int mnc;
    private int lac;
    private long nci;
    private int tac;
    private long cellId;
    private int arfcn;
    private String band;
    private int pci;
    private int rsrp;
    private int rsrq;
    private int rssi;
    private int sinr;
    private int rrcState;
    private int txPower;
    private String bandwidth;
    private int scs;
    private double bler;
    private int nrState;

    /** An empty serving cell: every value unreported. */
    public CellInfo2() {
        // Band and bandwidth are empty strings, and BLER is -1.0.
        this(-1, -1, -1, -1, -1L, -1, -1, -1, "", -1, -1, -1, -1, -1, -1, "", -1, -1.0, -1);
    }

    /**
     * cellId arrives as an int and is widened to the long field. PCI is not a parameter.
     */
    public CellInfo2(int rat, int mcc, int mnc, int lac, long nci, int tac, int cellId, int arfcn,
            String band, int rsrp, int rsrq, int rssi, int sinr, int rrcState, int txPower,
            String bandwidth, int scs, double bler, int nrState) {
        this.rat = rat;
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.nci = nci;
        this.tac = tac;
        this.cellId = cellId;
        this.arfcn = arfcn;
        this.band = band;
        // Always starts unreported. Only setPci gives it a value.
        this.pci = -1;
        this.rsrp = rsrp;
        this.rsrq = rsrq;
        this.rssi = rssi;
        this.sinr = sinr;
        this.rrcState = rrcState;
        this.txPower = txPower;
        this.bandwidth = bandwidth;
        this.scs = scs;
        this.bler = bler;
        this.nrState = nrState;
    }

    public int getRat() {
        return rat;
    }

    public void setRat(int rat) {
        this.rat = rat;
    }

    public long getCellId() {
        return cellId;
    }

    public void setCellId(long cellId) {
        this.cellId = cellId;
    }

    public int getArfcn() {
        return arfcn;
    }

    public void setArfcn(int arfcn) {
        this.arfcn = arfcn;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public int getPci() {
        return pci;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    public void setRsrp(int rsrp) {
        this.rsrp = rsrp;
    }

    public void setRsrq(int rsrq) {
        this.rsrq = rsrq;
    }

    public int getSinr() {
        return sinr;
    }

    public void setSinr(int sinr) {
        this.sinr = sinr;
    }

    public void setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
    }

    public int getNrState() {
        return nrState;
    }

    public void setNrState(int nrState) {
        this.nrState = nrState;
    }
}
