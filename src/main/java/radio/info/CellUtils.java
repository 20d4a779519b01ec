package radio.info;

import android.telephony.CellInfo;
import android.telephony.RadioAccessFamily;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.Comparator;

/**
 * Conversions for the radio info screen: channel numbers to bands, modem codes to the texts that
 * the screen shows, and slots to subscriptions.
 */
public final class CellUtils {
    /** Text of a value the modem reported outside its range. */
    private static final String INVALID = "Invalid";

    /** LTE bands by downlink EARFCN: band, first and last EARFCN (3GPP TS 36.101). */
    private static final int[][] LTE_BANDS = {
        {1, 0, 599}, {2, 600, 1199}, {3, 1200, 1949}, {4, 1950, 2399}, {5, 2400, 2649},
        {6, 2650, 2749}, {7, 2750, 3449}, {8, 3450, 3799}, {9, 3800, 4149}, {10, 4150, 4749},
        {11, 4750, 4949}, {12, 5010, 5179}, {13, 5180, 5279}, {14, 5280, 5379}, {17, 5730, 5849},
        {18, 5850, 5999}, {19, 6000, 6149}, {20, 6150, 6449}, {21, 6450, 6599}, {22, 6600, 7399},
        {23, 7500, 7699}, {24, 7700, 8039}, {25, 8040, 8689}, {26, 8690, 9039}, {27, 9040, 9209},
        {28, 9210, 9659}, {29, 9660, 9769}, {30, 9770, 9869}, {31, 9870, 9919}, {32, 9920, 10359},
        {33, 36000, 36199}, {34, 36200, 36349}, {35, 36350, 36949}, {36, 36950, 37549},
        {37, 37550, 37749}, {38, 37750, 38249}, {39, 38250, 38649}, {40, 38650, 39649},
        {41, 39650, 41589}, {42, 41590, 43589}, {43, 43590, 45589}, {44, 45590, 46589},
        {46, 46790, 54539}, {48, 55240, 56739}, {65, 65536, 66435}, {66, 66436, 67335},
        {67, 67336, 67535}, {68, 67536, 67835}, {69, 67836, 68335}, {70, 68336, 68585},
        {71, 68586, 68935}
    };

    /** WCDMA and TD-SCDMA bands by downlink UARFCN: frequency in MHz, first and last UARFCN. */
    private static final int[][] UMTS_BANDS = {
        {2100, 10562, 10838}, {1900, 9662, 9938}, {1800, 1162, 1513}, {1700, 1537, 1738},
        {850, 4357, 4458}, {2600, 2237, 2563}, {900, 2937, 3088}, {800, 712, 763},
        {2000, 10054, 10121}, {1900, 9404, 9596}
    };

    /** Strongest cell first. */
    public static final Comparator<CellInfo> ORDER_BY_RSSI = new Comparator<CellInfo>() {
        @Override
        public int compare(CellInfo a, CellInfo b) {
            // b before a puts higher dBm first: -70 sorts before -90.
            return Integer.compare(b.getCellSignalStrength().getDbm(), a.getCellSignalStrength().getDbm());
        }
    };

    private CellUtils() {
    }

    /** The LTE band of a downlink EARFCN, 0 when no band holds it. */
    public static int getLteBand(int earfcn) {
        // The table ranges don't overlap, so the first match is the only one; gaps such as 4950 to
        // 5009 give 0.
        for (int[] band : LTE_BANDS) {
            if (earfcn >= band[1] && earfcn <= band[2]) {
                return band[0];
            }
        }
        return 0;
    }

    /** The frequency band (MHz) of a WCDMA or TD-SCDMA downlink UARFCN, "NA" when unknown. */
    public static String getWcdmaFrequency(int uarfcn) {
        // For example 10700 gives "2100"; two rows give "1900" for separate UARFCN ranges.
        for (int[] band : UMTS_BANDS) {
            if (uarfcn >= band[1] && uarfcn <= band[2]) {
                return String.valueOf(band[0]);
            }
        }
        return "NA";
    }

    /** The frequency band (MHz) of a GSM ARFCN, "NA" when unknown. */
    public static String getGsmFrequency(int arfcn) {
        // 0 to 124 and 975 to 1023 both give 900; gaps such as 125 to 127 or 886 to 974 give NA.
        if ((arfcn >= 0 && arfcn <= 124) || (arfcn >= 975 && arfcn <= 1023)) {
            return "900";
        } else if (arfcn >= 128 && arfcn <= 251) {
            return "850";
        } else if (arfcn >= 512 && arfcn <= 885) {
            return "1800";
        }
        return "NA";
    }

    /** LTE RSSI in dBm: an ASU value (0 to 31) is converted, a dBm value is kept. */
    public static int getLteRssi(int lteSignalStrength) {
        if (lteSignalStrength >= 0 && lteSignalStrength <= 31) {
            // ASU to dBm: 0 gives -113, 31 gives -51; any other value, such as a negative dBm or
            // 99, is returned as is.
            return -113 + 2 * lteSignalStrength;
        }
        return lteSignalStrength;
    }

    /** The NR subcarrier spacing of numerology 0 to 4 (15 to 240 kHz). */
    public static String getNrModeText(int scs) {
        if (scs >= 0 && scs <= 4) {
            // 15 kHz doubled per step: 1 gives 30kHz, 4 gives 240kHz.
            return (15 << scs) + "kHz";
        }
        return INVALID;
    }

    /** NR bearer: 0 not allocated, 1 allocated, 2 allocated on mmWave. */
    public static String getAllocationText(int allocation) {
        // Any other code shows INVALID, as in the other converters.
        switch (allocation) {
            case 0:
                return "NotAllocated";
            case 1:
                return "Allocated";
            case 2:
                return "MmwAllocated";
            default:
                return INVALID;
        }
    }

    /** Upper layer indication: 1 available, 0 unavailable. */
    public static String getUliText(int uli) {
        switch (uli) {
            case 0:
                return "Unavailable";
            case 1:
                return "Available";
            default:
                return INVALID;
        }
    }

    /** Left-pads value with zeros to length characters. */
    public static String padLeft(String value, int length) {
        StringBuilder padded = new StringBuilder();
        // A value of length or more characters is returned unchanged, not cut; ("7", 3) gives
        // "007".
        for (int i = value.length(); i < length; i++) {
            padded.append('0');
        }
        return padded.append(value).toString();
    }

    /** The RNC of four hex digits as a decimal number. */
    public static String formatRnc(String hexRnc) {
        try {
            // "00FF" gives "255"; text that is not hex comes back unchanged, and the digit count
            // is not checked.
            return String.valueOf(Integer.parseInt(hexRnc, 16));
        } catch (NumberFormatException e) {
            return hexRnc;
        }
    }

    /** SA on an NR data network, NSA on an LTE anchor, otherwise None. */
    public static String toSaNsaMode(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "SA";
            // Every LTE type counts as NSA here.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_LTE_CA:
                return "NSA";
            default:
                return "None";
        }
    }

    /** The bearer of an NR band: none for band 0, mmWave for bands from n257 up. */
    public static String toBearerAllocationStatus(int nrBand) {
        // Band 0 or below gives NotAllocated; n78 gives Allocated, n260 MmwAllocated.
        if (nrBand <= 0) {
            return getAllocationText(0);
        }
        return getAllocationText(nrBand >= 257 ? 2 : 1);
    }

    /** DC-NR: 1 restricted, 0 unrestricted. */
    public static String toDcnrParam(int dcnr) {
        // DC-NR reads the other way from ULI: 1 means Restricted.
        switch (dcnr) {
            case 0:
                return "Unrestricted";
            case 1:
                return "Restricted";
            default:
                return INVALID;
        }
    }

    /** EN-DC: 1 available, 0 unavailable, in the texts of getUliText. */
    public static String toEndcParam(int endc) {
        // Shares the Available and Unavailable texts with getUliText.
        return getUliText(endc);
    }

    /** NR frequency range as ServiceState numbers it: 1 low, 2 mid, 3 high, 4 mmWave. */
    public static String toNrFreqType(int freqType) {
        switch (freqType) {
            case 1:
                return "Low";
            case 2:
                return "Mid";
            case 3:
                return "High";
            case 4:
                return "Mmwave";
            default:
                // Out-of-range values read "Unknown" here, not INVALID.
                return "Unknown";
        }
    }

    /** NR icon: 0 none, 1 basic 5G, 2 ultra wideband 5G. */
    public static String toNrIconType(int iconType) {
        switch (iconType) {
            case 0:
                return "None";
            case 1:
                return "Basic";
            case 2:
                return "Uwb";
            default:
                return INVALID;
        }
    }

    /** The network mode that a bitmask of allowed network types gives. */
    public static int toNetworkMode(int allowedTypes) {
        // Converts through RadioAccessFamily; toRadioBitmask goes the other way.
        return RadioAccessFamily.getNetworkTypeFromRaf(allowedTypes);
    }

    /** The bitmask of network types that a network mode allows. */
    public static long toRadioBitmask(int networkMode) {
        return RadioAccessFamily.getRafFromNetworkType(networkMode);
    }

    /** The subscription in a slot, or -1 when the slot has none. */
    public static int toSubId(int phoneId) {
        // Only the first subscription of the slot is used; null or no subscriptions give
        // INVALID_SUBSCRIPTION_ID, which is -1.
        int[] subIds = SubscriptionManager.getSubId(phoneId);
        return subIds != null && subIds.length > 0 ? subIds[0] : SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }
}
