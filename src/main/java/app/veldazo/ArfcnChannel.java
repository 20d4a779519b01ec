/*
 * Describes one radio channel: an RfBand, a technology Level, an ARFCN and a frequency value
 * derived from the ARFCN. The three-argument constructor parses the ARFCN text and converts it
 * through arfcnToFrequency, which applies a fixed offset chosen by band type and band number. A
 * value of -1 marks text that could not be parsed or a band with no mapping. The setters each
 * change one field, so setArfcn leaves frequency as it was.
 */
package app.veldazo;

import com.oplus.engineernetwork.rf.rftoolkit.Level;

public class ArfcnChannel {
    private RfBand band;
    private Level technology;
    private int frequency;
    private int arfcn;

    /**
     * Copy constructor: the band is duplicated, and the other fields are copied as values.
     */
    public ArfcnChannel(ArfcnChannel channel) {
        band = new RfBand(channel.getBand());
        technology = channel.getTechnology();
        frequency = channel.getFrequency();
        arfcn = channel.getArfcn();
    }

    /**
     * Technology stays null, and arfcn and frequency stay 0, until the setters are used.
     */
    public ArfcnChannel(RfBand band) {
        this.band = new RfBand(band);
    }

    /**
     * Keeps the given band object rather than a copy; a null or non-numeric arfcn sets both arfcn
     * and frequency to -1.
     */
    public ArfcnChannel(RfBand band, String technology, String arfcn) {
        this.band = band;
        this.technology = Level.fromName(technology);
        try {
            this.arfcn = Integer.parseInt(arfcn.trim());
            this.frequency = arfcnToFrequency(this.arfcn);
        } catch (Exception e) {
            this.frequency = -1;
            this.arfcn = -1;
        }
    }

    private int arfcnToFrequency(int arfcn) {
        // Band types with no case below, such as CDMA_1XEVDO, give -1.
        switch (band.getType()) {
            default:
                return -1;
            case LTE:
                // TDD bands keep the ARFCN as the value, as do GSM, TDSCDMA and CDMA.
                if (band.isTddBand()) {
                    return arfcn;
                }
                // FDD bands numbered below 29 subtract 18000, e.g. LTE B3 with ARFCN 19500 gives
                // 1500; FDD numbers not matched below give -1.
                if (band.getNumber() < 29) {
                    return arfcn - 18000;
                }
                if (band.getNumber() == 66) {
                    return arfcn - 65536;
                }
                if (band.getNumber() == 30 || band.getNumber() == 31) {
                    return arfcn - 17890;
                }
                if (band.getNumber() == 71) {
                    return arfcn - 64536;
                }
                return -1;
            case SUB6:
                if (band.isTddBand()) {
                    return arfcn;
                }
                // Every case returns, so nothing falls through into the GSM case; e.g. N1 with
                // ARFCN 100 gives 38100, while N77 keeps 100 as a TDD band.
                switch (band.getNumber()) {
                    default:
                        return -1;
                    case 1:
                        return arfcn + 38000;
                    case 2:
                        return arfcn + 16000;
                    case 3:
                        return arfcn + 19000;
                    case 5:
                    case 18:
                        return arfcn + 9000;
                    case 7:
                        return arfcn + 24000;
                    case 8:
                        return arfcn + 9000;
                    case 12:
                        return arfcn + 6000;
                    case 13:
                        return arfcn - 6200;
                    case 14:
                        return arfcn - 6000;
                    case 20:
                        return arfcn - 8200;
                    case 24:
                        return arfcn - 20300;
                    case 25:
                        return arfcn + 16000;
                    case 28:
                        return arfcn + 11000;
                    case 26:
                        return arfcn + 9000;
                    case 30:
                        return arfcn + 9000;
                    case 66:
                        return arfcn + 80000;
                    case 70:
                        return arfcn + 60000;
                    case 71:
                        return arfcn - 9200;
                }
            case GSM:
            case TDSCDMA:
                return arfcn;
            case WCDMA:
                // E.g. band 1 with ARFCN 10700 gives 11650; band numbers not listed give -1.
                switch (band.getNumber()) {
                    default:
                        return -1;
                    case 1:
                        return arfcn + 950;
                    case 2:
                    case 19:
                        return arfcn + 400;
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                        return arfcn + 225;
                    case 9:
                        return arfcn + 475;
                }
            case CDMA:
                return arfcn;
        }
    }

    public RfBand getBand() {
        return band;
    }

    public int getFrequency() {
        return frequency;
    }

    public Level getTechnology() {
        return technology;
    }

    public int getArfcn() {
        return arfcn;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setTechnology(Level technology) {
        this.technology = technology;
    }

    public void setArfcn(int arfcn) {
        this.arfcn = arfcn;
    }

    @Override
    public String toString() {
        // Prints like ARFCN-<technology>{LTE B3, 19500, 1500}, with the technology shown through
        // its own toString.
        return "ARFCN-" + technology + "{" + band.toString() + ", " + getArfcn() + ", " + getFrequency() + "}";
    }
}
