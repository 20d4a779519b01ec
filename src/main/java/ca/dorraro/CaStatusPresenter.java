/*
 * Renders PCell and SCell band, PCI, frequency and bandwidth data as text, and routes registration
 * for that data to one of two sources. The constructor picks the STS source when the feature flag
 * is set and the Oplus source otherwise. After that, registerCaInfo, unregisterCaInfo and
 * unregisterCallback simply forward to that choice, with the subscription id resolved first.
 * formatCaInfo does not depend on the source. It takes the int array a caller receives and renders
 * one of two layouts: a ten-value layout with one SCell, or a longer layout with five PCell values
 * followed by seven values per SCell.
 */
package ca.dorraro;

import android.content.Context;
import android.os.Handler;
import android.telephony.SubscriptionManager;
import android.util.Log;

import util.FeatureFlags;
import app.telephony.SubscriptionUtils;

public class CaStatusPresenter {

    /**
     * Read once when the class loads, so every presenter in the process picks the same source, and
     * a flag change only takes effect in a new process.
     */
    private static final boolean supportsSts = FeatureFlags.isStsInterfaceSupported();

    /**
     * Chosen once in the constructor and never replaced; every register and unregister call goes
     * through it.
     */
    private CaStatusSource delegate;

    /**
     * The Oplus source registers its telephony callback as soon as it is built, so a presenter
     * created without STS support keeps that registration until unregisterCallback runs.
     */
    public CaStatusPresenter(Context context, Handler handler) {
        logDebug("CaStatusPresenter mSupportSTSInterface:" + supportsSts);
        if (supportsSts) {
            delegate = new StsCaStatusSource();
        } else {
            delegate = new OplusCaStatusModel(context, handler);
        }
    }

    /**
     * Maps the incoming id through SubscriptionUtils; when that returns Integer.MAX_VALUE, the
     * default subscription id is used instead. Register and unregister given the same input
     * therefore reach the same subscription.
     */
    private int resolveSubId(int subId) {
        int actualSubId = SubscriptionUtils.getSubscriptionId(subId);
        return actualSubId == Integer.MAX_VALUE ? SubscriptionManager.getDefaultSubscriptionId() : actualSubId;
    }

    private void logDebug(String message) {
        Log.d("CaStatusPresenter", message);
    }

    /**
     * Translates the band codes of the ten-value layout. Codes run from 120 to 160 but are not in
     * band order: 133 gives BAND_14, 134 jumps to BAND_17, and 143 goes back to BAND_18. Anything
     * outside the listed codes yields "Unknown BAND".
     */
    private String bandName(int i) {
        String str;
        switch (i) {
            case 120:
                str = "BAND_1";
                break;
            case 121:
                str = "BAND_2";
                break;
            case 122:
                str = "BAND_3";
                break;
            case 123:
                str = "BAND_4";
                break;
            case 124:
                str = "BAND_5";
                break;
            case 125:
                str = "BAND_6";
                break;
            case 126:
                str = "BAND_7";
                break;
            case 127:
                str = "BAND_8";
                break;
            case 128:
                str = "BAND_9";
                break;
            case 129:
                str = "BAND_10";
                break;
            case 130:
                str = "BAND_11";
                break;
            case 131:
                str = "BAND_12";
                break;
            case 132:
                str = "BAND_13";
                break;
            case 133:
                str = "BAND_14";
                break;
            case 134:
                str = "BAND_17";
                break;
            case 135:
                str = "BAND_33";
                break;
            case 136:
                str = "BAND_34";
                break;
            case 137:
                str = "BAND_35";
                break;
            case 138:
                str = "BAND_36";
                break;
            case 139:
                str = "BAND_37";
                break;
            case 140:
                str = "BAND_38";
                break;
            case 141:
                str = "BAND_39";
                break;
            case 142:
                str = "BAND_40";
                break;
            case 143:
                str = "BAND_18";
                break;
            case 144:
                str = "BAND_19";
                break;
            case 145:
                str = "BAND_20";
                break;
            case 146:
                str = "BAND_21";
                break;
            case 147:
                str = "BAND_24";
                break;
            case 148:
                str = "BAND_25";
                break;
            case 149:
                str = "BAND_41";
                break;
            case 150:
                str = "BAND_42";
                break;
            case 151:
                str = "BAND_43";
                break;
            case 152:
                str = "BAND_23";
                break;
            case 153:
                str = "BAND_26";
                break;
            case 154:
                str = "BAND_32";
                break;
            case 155:
                str = "BAND_125";
                break;
            case 156:
                str = "BAND_126";
                break;
            case 157:
                str = "BAND_127";
                break;
            case 158:
                str = "BAND_28";
                break;
            case 159:
                str = "BAND_29";
                break;
            case 160:
                str = "BAND_30";
                break;
            default:
                str = "Unknown BAND";
                break;
        }
        return str;
    }

    /**
     * Used only for the ten-value layout, where the bandwidth arrives as an index from 0 to 5 into
     * six widths; for example, 3 gives "NRB_50(10 MHz)".
     */
    private String bandwidthNameByIndex(int i) {
        String str;
        switch (i) {
            case 0:
                str = "NRB_6(1.4 MHz)";
                break;
            case 1:
                str = "NRB_15(3 MHz)";
                break;
            case 2:
                str = "NRB_25(5 MHz)";
                break;
            case 3:
                str = "NRB_50(10 MHz)";
                break;
            case 4:
                str = "NRB_75(15 MHz)";
                break;
            case 5:
                str = "NRB_100(20 MHz)";
                break;
            default:
                str = "Invalid BandWidth";
                break;
        }
        return str;
    }

    /**
     * Used for the longer layout, where the bandwidth arrives as the resource block count itself.
     * Only the six exact counts match, so an index such as 3 gives "Invalid BandWidth" here.
     */
    private String bandwidthNameByNrb(int i) {
        String str;
        switch (i) {
            case 6:
                str = "NRB_6(1.4 MHz)";
                break;
            case 15:
                str = "NRB_15(3 MHz)";
                break;
            case 25:
                str = "NRB_25(5 MHz)";
                break;
            case 50:
                str = "NRB_50(10 MHz)";
                break;
            case 75:
                str = "NRB_75(15 MHz)";
                break;
            case 100:
                str = "NRB_100(20 MHz)";
                break;
            default:
                str = "Invalid BandWidth";
                break;
        }
        return str;
    }

    /**
     * Maps 0, 1 and 2 to the three SCell states; every other value, negative ones included, gives
     * "Invalid State".
     */
    private String stateName(int i) {
        String str;
        if (i == 0) {
            str = "DECONFIGURED";
        } else if (i == 1) {
            str = "CONFIGURED_DEACTIVATED";
        } else if (i != 2) {
            str = "Invalid State";
        } else {
            str = "CONFIGURED_ACTIVATED";
        }
        return str;
    }

    /**
     * Only the Oplus source does work here; the STS source's version has an empty body.
     */
    public void unregisterCallback() {
        delegate.unregisterCallback();
    }

    /**
     * Builds a readable report from a raw int array whose layout is chosen by its length. A null
     * array gives an empty string, while an unsupported length still returns the "CA Info:\n"
     * header on its own.
     */
    public String formatCaInfo(int[] values) {
        if (values == null) {
            logDebug("error parseCaInfo -> rilRet is null!");
            return "";
        }
        int length = values.length;
        StringBuilder builder = new StringBuilder("CA Info:\n");
        // Exactly ten values: one PCell and one SCell, each given as band code, PCI, frequency and
        // bandwidth index, followed by the SCell index and the SCell state.
        if (10 == length) {
            builder.append("  PCell Info:\n");
            builder.append("    BAND: ");
            builder.append(bandName(values[0]));
            builder.append("\n");
            builder.append("    PCI : ");
            builder.append(values[1]);
            builder.append("\n");
            builder.append("    FREQ: ");
            builder.append(values[2]);
            builder.append("\n");
            builder.append("    DL_BW: ");
            builder.append(bandwidthNameByIndex(values[3]));
            builder.append("\n");
            builder.append("  SCell Info:\n");
            builder.append("    BAND: ");
            builder.append(bandName(values[4]));
            builder.append("\n");
            builder.append("    PCI : ");
            builder.append(values[5]);
            builder.append("\n");
            builder.append("    FREQ: ");
            builder.append(values[6]);
            builder.append("\n");
            builder.append("    DL_BW: ");
            builder.append(bandwidthNameByIndex(values[7]));
            builder.append("\n");
            builder.append("    SCell Index: ");
            builder.append(values[8]);
            builder.append("\n");
            builder.append("    SCell State: ");
            builder.append(stateName(values[9]));
            builder.append("\n");
        } else if (21 > length || length > 54) {
            logDebug("parseCaInfo invalid data length:" + length);
        } else {
            builder.append("  PCell Info:\n");
            builder.append("    ServingCID: ");
            builder.append(values[0]);
            builder.append("\n");
            builder.append("    PCI : ");
            builder.append(values[1]);
            builder.append("\n");
            builder.append("    BAND: ");
            // This layout carries the band number minus one, so the stored value is shifted up
            // instead of going through bandName; for example, 2 prints as 3.
            int i = values[2] + 1;
            builder.append(i);
            builder.append("\n");
            builder.append("    FREQ: ");
            builder.append(values[3]);
            builder.append("\n");
            builder.append("    DL_BW: ");
            builder.append(bandwidthNameByNrb(values[4]));
            builder.append("\n");
            // After the 5 PCell values, each SCell takes 7 values
            int offset = 5;
            builder.append("  SCell Info:\n");
            // Consumes whole seven-value groups while one still fits. With length 21, groups start
            // at offsets 5 and 12; offset 19 would need 26 values, so the loop stops and the last
            // two values are never printed. Length 54 gives seven groups.
            while (true) {
                int totalLength = values.length;
                int nextOffset = offset + 7;
                if (nextOffset > totalLength) {
                    break;
                }
                int cidIndex = offset + 0;
                builder.append("    ServingCID: ");
                builder.append(values[cidIndex]);
                builder.append("\n");
                builder.append("    PCI : ");
                builder.append(values[offset + 1]);
                builder.append("\n");
                builder.append("    BAND: ");
                builder.append(values[offset + 2] + 1);
                builder.append("\n");
                builder.append("    FREQ: ");
                builder.append(values[offset + 3]);
                builder.append("\n");
                builder.append("    DL_BW: ");
                builder.append(bandwidthNameByNrb(values[offset + 4]));
                builder.append("\n");
                builder.append("    SCell State: ");
                int currentOffset = offset;
                builder.append(stateName(values[offset + 5]));
                builder.append("\n");
                builder.append("    ul enabled: ");
                // The seventh value of each group is printed as a raw number, not mapped to a
                // name.
                builder.append(values[currentOffset + 6]);
                builder.append("\n");
                builder.append("    \n");
                offset = nextOffset;
            }
        }
        String sb = builder.toString();
        logDebug("parseCaInfo cainfo length:" + values.length + ",str.length:" + sb.length());
        return sb;
    }

    /**
     * Forwards with the resolved subscription id. For the Oplus source this is one direct request
     * that posts a single message to handler with what set to message; for the STS source it calls
     * registerLteCaInfoChanged on the manager.
     */
    public void registerCaInfo(int subId, Handler handler, int message) {
        delegate.registerCaInfo(resolveSubId(subId), handler, message);
    }

    /**
     * Should receive the same subId as registerCaInfo so that resolveSubId picks the same
     * subscription.
     */
    public void unregisterCaInfo(int subId, Handler handler) {
        delegate.unregisterCaInfo(resolveSubId(subId), handler);
    }
}
