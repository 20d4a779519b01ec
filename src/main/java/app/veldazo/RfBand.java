/*
 * Identifies a radio band by NetworkType and band number. Constructors given text parse the number
 * after trimming and use -1 when it is null or not numeric. isTddBand and isInBandList classify a
 * band by its type and number ranges. equals compares type and number, and hashCode hashes the
 * toString label, so equal bands always hash alike.
 */
package app.veldazo;

import com.android.internal.util.ArrayUtils;

import radio.util.NetworkType;

/**
 * RF band descriptor.
 *
 */
public class RfBand {
    /**
     * Consulted only by isInBandList: LTE numbers are checked against the first list and SUB6
     * numbers against the second.
     */
    private static int[] lteBands = { 29, 32, 46, 67, 69, 75, 76, };
    private static int[] sub6Bands = { 29, 67, 75, 76, };

    private NetworkType type;
    private int number;

    public RfBand(NetworkType type, int number) {
        this.type = type;
        this.number = number;
    }

    public RfBand(NetworkType type, String number) {
        this.type = type;
        try {
            this.number = Integer.parseInt(number.trim());
        } catch (Exception e) {
            this.number = -1;
        }
    }

    public RfBand(RfBand band) {
        this.type = band.getType();
        this.number = band.getNumber();
    }

    public RfBand(String type, String number) {
        this.type = NetworkType.parse(type);
        try {
            this.number = Integer.parseInt(number.trim());
        } catch (Exception e) {
            this.number = -1;
        }
    }

    public int getNumber() {
        return number;
    }

    public NetworkType getType() {
        return type;
    }

    /**
     * Types other than LTE and SUB6 always give false.
     */
    public boolean isInBandList() {
        boolean inBandList = false;
        if (this.type == NetworkType.LTE) {
            inBandList = ArrayUtils.contains(lteBands, number);
        } else if (this.type == NetworkType.SUB6) {
            inBandList = ArrayUtils.contains(sub6Bands, number);
        }
        return inBandList;
    }

    public boolean isTddBand() {
        // E.g. LTE 38 and N78 are TDD, while LTE 3 and N3 are not; GSM and TDSCDMA count as TDD
        // for any number, and WCDMA and CDMA never do.
        return type == NetworkType.GSM || type == NetworkType.TDSCDMA
                || (type == NetworkType.LTE && number >= 33 && number <= 53)
                || (type == NetworkType.SUB6 && (number >= 34 && number <= 53 ||
                                                 number >= 77 && number <= 79));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // This needs an exact class match, so an instance of a subclass never equals an RfBand.
        if (RfBand.class != obj.getClass()) {
            return false;
        }

        RfBand band = (RfBand) obj;

        if (this.type != band.getType()) {
            return false;
        }

        if (this.number != band.getNumber()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Distinct bands can share a label, e.g. CDMA 0 and CDMA_1XEVDO 0 both print BC0; this
        // only makes their hashes collide.
        return this.toString().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Labels look like W B1, B34, G900, LTE B3, BC0 or N78; any other type prints B plus the
        // number.
        switch (this.type) {
            case WCDMA:
                builder.append("W B").append(this.number);
                break;
            case TDSCDMA:
                builder.append("B").append(this.number);
                break;
            case GSM:
                builder.append("G").append(this.number);
                break;
            case LTE:
                builder.append("LTE B").append(this.number);
                break;
            case CDMA:
            case CDMA_1XEVDO:
                builder.append("BC").append(this.number);
                break;
            case SUB6:
                builder.append("N").append(this.number);
                break;
            default:
                builder.append("B").append(this.number);
                break;
        }

        return builder.toString();
    }
}
