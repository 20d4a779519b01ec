package app.radio.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * One emergency number of a SIM slot: the PLMN it applies to, the number, and its RAT mask,
 * service category bits, mode and condition ("special"). The mask and the category are bit sets;
 * as sets of strings each set bit is its decimal value ("1", "2", "4", ...).
 */
public class EccEntry implements Parcelable, Comparable<EccEntry> {
    private int phoneId;
    private int mcc;
    private int mnc;
    private String number = "";
    private int mask;
    private int category;
    private int categoryLength;
    private int mode;
    private int special;

    public EccEntry() {
    }

    /** A new number of a slot: it takes the PLMN of the SIM in that slot, if one is known. */
    public EccEntry(int phoneId) {
        this.phoneId = phoneId;
        String plmn = TelephonyManager.getDefault().getSimOperatorNumericForPhone(phoneId);
        if (plmn != null && plmn.length() >= 5) {
            mcc = Integer.parseInt(plmn.substring(0, 3));
            mnc = Integer.parseInt(plmn.substring(3));
        }
    }

    /** A copy of other. */
    public EccEntry(EccEntry other) {
        phoneId = other.phoneId;
        mcc = other.mcc;
        mnc = other.mnc;
        number = other.number;
        mask = other.mask;
        category = other.category;
        categoryLength = other.categoryLength;
        mode = other.mode;
        special = other.special;
    }

    /** Reads the fields in the order writeToParcel writes them. */
    public EccEntry(Parcel in) {
        phoneId = in.readInt();
        mcc = in.readInt();
        mnc = in.readInt();
        number = in.readString();
        mask = in.readInt();
        category = in.readInt();
        categoryLength = in.readInt();
        mode = in.readInt();
        special = in.readInt();
    }

    /** Takes one item of a comma-separated number list: the number, trimmed. */
    public void parse(String text) {
        // null gives an empty number.
        number = text == null ? "" : text.trim();
    }

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        // The number is kept non-null, which compareTo and equals rely on.
        this.number = number == null ? "" : number;
    }

    /** Same as setNumber: the ECC attribute of the ECC list files. */
    public void setEcc(String ecc) {
        setNumber(ecc);
    }

    public String getNumberString() {
        return number;
    }

    public Set<String> getMask() {
        return toBits(mask);
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public void setMask(Set<String> bits) {
        mask = fromBits(bits);
    }

    public Set<String> getCategory() {
        return toBits(category);
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCategory(Set<String> bits) {
        category = fromBits(bits);
    }

    public void setCategoryLength(int categoryLength) {
        this.categoryLength = categoryLength;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSpecial() {
        return special;
    }

    public void setSpecial(int special) {
        this.special = special;
    }

    /** The line shown under the number in a list. */
    public String getDetails() {
        return "MCC " + mcc + ", MNC " + mnc + ", category " + category + ", mask " + mask
                + ", mode " + mode + ", condition " + special;
    }

    /**
     * For example, 5 gives {"1", "4"}. 0 or a negative value gives an empty set. The bit > 0 test
     * ends the loop when the shift overflows. The TreeSet sorts as strings, so "16" comes before
     * "2".
     */
    private static Set<String> toBits(int value) {
        Set<String> bits = new TreeSet<>();
        for (int bit = 1; bit > 0 && bit <= value; bit <<= 1) {
            if ((value & bit) != 0) {
                bits.add(String.valueOf(bit));
            }
        }
        return bits;
    }

    /**
     * ORs the decimal values: {"1", "4"} gives 5. A value need not be a single bit, so "3" sets
     * two bits. null gives 0, and a non-number throws NumberFormatException.
     */
    private static int fromBits(Set<String> bits) {
        int value = 0;
        if (bits != null) {
            for (String bit : bits) {
                value |= Integer.parseInt(bit);
            }
        }
        return value;
    }

    /** By MCC, then MNC, then number. */
    @Override
    public int compareTo(EccEntry other) {
        if (mcc != other.mcc) {
            return Integer.compare(mcc, other.mcc);
        }
        if (mnc != other.mnc) {
            return Integer.compare(mnc, other.mnc);
        }
        return number.compareTo(other.number);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EccEntry)) {
            return false;
        }
        EccEntry e = (EccEntry) o;
        // Compares every field, and hashCode uses the same fields.
        return phoneId == e.phoneId && mcc == e.mcc && mnc == e.mnc && number.equals(e.number)
                && mask == e.mask && category == e.category && categoryLength == e.categoryLength
                && mode == e.mode && special == e.special;
    }

    @Override
    public int hashCode() {
        return Objects.hash(phoneId, mcc, mnc, number, mask, category, categoryLength, mode, special);
    }

    @Override
    public String toString() {
        return number + " (" + getDetails() + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay the same as in the Parcel constructor.
        dest.writeInt(phoneId);
        dest.writeInt(mcc);
        dest.writeInt(mnc);
        dest.writeString(number);
        dest.writeInt(mask);
        dest.writeInt(category);
        dest.writeInt(categoryLength);
        dest.writeInt(mode);
        dest.writeInt(special);
    }

    public static final Parcelable.Creator<EccEntry> CREATOR = new Parcelable.Creator<EccEntry>() {
        @Override
        public EccEntry createFromParcel(Parcel in) {
            return new EccEntry(in);
        }

        @Override
        public EccEntry[] newArray(int size) {
            return new EccEntry[size];
        }
    };
}
