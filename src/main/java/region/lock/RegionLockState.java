/*
 * Holds region lock fields and converts their text forms into narrow numeric types. String setters
 * parse decimal text and fall back to a default on bad input. Int setters mask the value to the
 * field's width, and the byte or short setters store it. Hex string setters turn their input into
 * bytes through hexToBytes. toString prints the numeric fields as ints and prints reserve data
 * back as hex through bytesToHex.
 */
package region.lock;

import android.util.Log;

public class RegionLockState {
    private String blacklistMcc = null;
    private byte brand = 0;
    private short minorVersion = 0;
    private byte majorVersion = 0;
    private String region = null;
    private String randomString = null;
    private String policyBitmask = null;
    private byte[] reserveData = null;
    private byte operator = 0;
    private byte operationType = 0;
    /**
     * -1 is also what setState(String) stores when the text is not a number.
     */
    private int state = -1;

    /**
     * Each byte is masked to the range 0 to 255 and written as two lowercase hex digits,
     * zero-padded; for example, -1 gives "ff" and 5 gives "05". A null array gives null.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            logDebug("bytes is null, return");
            return null;
        }
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            int temp = bytes[i] & 255;
            String str = Integer.toString(temp, 16);
            if (str.length() < 2) {
                sb.append("0");
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Returns null for null or empty input, and also when any pair is not valid hex. Odd lengths
     * get a leading zero, so "abc" becomes "0abc" and yields the bytes 0x0a and 0xbc.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || "".equals(hex)) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] result = new byte[hex.length() / 2];
        int i = 0;
        while (true) {
            if (i < result.length) {
                try {
                    int start = i * 2;
                    result[i] = (byte) Integer.parseInt(hex.substring(start, start + 2), 16);
                    i++;
                } catch (NumberFormatException e) {
                    break;
                }
            } else {
                return result;
            }
        }
        return null;
    }

    private static void logDebug(String msg) {
        Log.d("RegionLockState", msg);
    }

    /**
     * Keeps only the low eight bits, so 256 stores 0.
     */
    public void setOperator(int operator) {
        setOperator((byte) (operator & 255));
    }

    /**
     * Non-numeric or null text leaves 0, because Integer.parseInt throws NumberFormatException for
     * both. Numbers outside the byte range wrap, so "300" becomes 44.
     */
    public void setOperator(String operator) {
        byte ub = 0;
        try {
            ub = (byte) Integer.parseInt(operator);
        } catch (NumberFormatException e) {
            logDebug("NumberFormatException");
        }
        setOperator((int) ub);
    }

    public void setPolicyBitmask(String policyBitmask) {
        this.policyBitmask = policyBitmask;
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Bad hex leaves reserveData null, which toString then prints as null.
     */
    public void setReserveData(String reserveData) {
        setReserveData(hexToBytes(reserveData));
    }

    public void setReserveData(byte[] reserveData) {
        this.reserveData = reserveData;
    }

    public void setReserveDataLength(int length) {
        // Keeps only the low 16 bits, so 65537 becomes 1.
        setReserveDataLength((short) (length & 65535));
    }

    public void setReserveDataLength(short length) {
    }

    public void setSignature(String signature) {
        setSignature(hexToBytes(signature));
    }

    public void setSignature(byte[] signature) {
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Unparseable text keeps v at -1, the same as the field's initial value.
     */
    public void setState(String state) {
        int v = -1;
        try {
            v = Integer.parseInt(state);
        } catch (NumberFormatException e) {
            logDebug("NumberFormatException");
        }
        setState(v);
    }

    public String getBlacklistMcc() {
        return this.blacklistMcc;
    }

    public byte getBrand() {
        return this.brand;
    }

    public byte getMajorVersion() {
        return this.majorVersion;
    }

    public short getMinorVersion() {
        return this.minorVersion;
    }

    public String getPolicyBitmask() {
        return this.policyBitmask;
    }

    public String getRegion() {
        return this.region;
    }

    public int getState() {
        return this.state;
    }

    public void setBlacklistMcc(String blacklistMcc) {
        this.blacklistMcc = blacklistMcc;
    }

    public void setBlacklistMccLength(int length) {
        setBlacklistMccLength((short) (length & 65535));
    }

    public void setBlacklistMccLength(short length) {
    }

    public void setBrand(byte brand) {
        this.brand = brand;
    }

    public void setBrand(int brand) {
        setBrand((byte) (brand & 255));
    }

    /**
     * Parses the same way as setOperator(String): bad text gives 0, and the int overload then
     * masks the value to one byte.
     */
    public void setBrand(String brand) {
        byte ub = 0;
        try {
            ub = (byte) Integer.parseInt(brand);
        } catch (NumberFormatException e) {
            logDebug("NumberFormatException");
        }
        setBrand((int) ub);
    }

    public void setMajorVersion(byte majorVersion) {
        this.majorVersion = majorVersion;
    }

    public void setMajorVersion(int majorVersion) {
        setMajorVersion((byte) (majorVersion & 255));
    }

    public void setMajorVersion(String majorVersion) {
        byte ub = 0;
        try {
            ub = (byte) Integer.parseInt(majorVersion);
        } catch (NumberFormatException e) {
            logDebug("NumberFormatException");
        }
        setMajorVersion((int) ub);
    }

    public void setMinorVersion(int minorVersion) {
        setMinorVersion((short) (65535 & minorVersion));
    }

    /**
     * The parsed int is cast to short, so "70000" becomes 4464, and bad text gives 0.
     */
    public void setMinorVersion(String minorVersion) {
        short us = 0;
        try {
            us = (short) Integer.parseInt(minorVersion);
        } catch (NumberFormatException e) {
            logDebug("NumberFormatException");
        }
        setMinorVersion((int) us);
    }

    public void setMinorVersion(short minorVersion) {
        this.minorVersion = minorVersion;
    }

    public void setOperationType(byte operationType) {
        this.operationType = operationType;
    }

    public void setOperationType(int operationType) {
        // Masking with 255 and then casting keeps only the low eight bits.
        setOperationType((byte) (operationType & 255));
    }

    public void setOperationType(String operationType) {
        byte ub = 0;
        try {
            ub = (byte) Integer.parseInt(operationType);
        } catch (NumberFormatException e) {
            logDebug("NumberFormatException");
        }
        setOperationType((int) ub);
    }

    public void setOperator(byte operator) {
        this.operator = operator;
    }

    @Override
    public String toString() {
        // Numeric fields are widened to int with their sign, so a byte holding 200 shows as -56.
        return "brand = " + ((int) this.brand) + ", majorVersion = " + ((int) this.majorVersion) + ", minorVersion = " + ((int) this.minorVersion) + ", region = " + this.region + ", randomString = " + this.randomString + ", policyBitmask = " + this.policyBitmask + ", blacklistMcc = " + String.valueOf(this.blacklistMcc) + ", reserveData = " + bytesToHex(this.reserveData) + ", operator = " + ((int) this.operator) + ", operationType = " + ((int) this.operationType);
    }
}
