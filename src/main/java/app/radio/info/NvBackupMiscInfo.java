/*
 * Carries two triples of bytes, a primary set and a backup set. They are filled either from three
 * bytes tagged as one set or from a raw report, and formatValues renders either set as two-digit
 * groups.
 */
package app.radio.info;

import java.util.Arrays;

public class NvBackupMiscInfo {
    public byte backupValue1;
    public byte backupValue2;
    public byte backupValue3;
    public byte value1;
    public byte value2;
    public byte value3;

    /**
     * primary selects which triple receives the bytes, and the other triple keeps its default of
     * 0.
     */
    public NvBackupMiscInfo(byte first, byte second, byte third, boolean primary) {
        if (primary) {
            this.value1 = first;
            this.value2 = second;
            this.value3 = third;
            return;
        }
        this.backupValue1 = first;
        this.backupValue2 = second;
        this.backupValue3 = third;
    }

    /**
     * Reads a raw report: bytes 0 to 2 are the primary values and bytes 3 to 5 the backup values;
     * bytes past length stay 0.
     */
    public NvBackupMiscInfo(byte[] data, int length) {
        byte[] v = Arrays.copyOf(data, 6);
        // Arrays.copyOf pads a short array with 0 and drops bytes past index 5, and the fill then
        // zeroes every slot from length onward, with length clamped to 0..6. Example: length 4
        // keeps v[0..3] and zeroes v[4] and v[5], while a negative length zeroes all six.
        Arrays.fill(v, Math.max(0, Math.min(length, 6)), 6, (byte) 0);
        this.value1 = v[0];
        this.value2 = v[1];
        this.value3 = v[2];
        this.backupValue1 = v[3];
        this.backupValue2 = v[4];
        this.backupValue3 = v[5];
    }

    // mode 1 formats the primary values, any other mode the backup values
    public String formatValues(int mode) {
        if (mode == 1) {
            // Each byte is reduced mod 100 to fit two digits, so 7, 12 and 105 give "071205". A
            // negative byte keeps its sign, so -5 prints as "-5".
            return String.format("%02d%02d%02d", Integer.valueOf(this.value1 % 100), Integer.valueOf(this.value2 % 100), Integer.valueOf(this.value3 % 100));
        }
        return String.format("%02d%02d%02d", Integer.valueOf(this.backupValue1 % 100), Integer.valueOf(this.backupValue2 % 100), Integer.valueOf(this.backupValue3 % 100));
    }

    public String toString() {
        // Prints the backup triple first and the primary triple second, each as a signed int.
        return "NvBackupMiscinfo {" + ((int) this.backupValue1) + "," + ((int) this.backupValue2) + "," + ((int) this.backupValue3) + "," + ((int) this.value1) + "," + ((int) this.value2) + "," + ((int) this.value3) + "}";
    }
}
