/*
 * Front end for band requests. It picks one BandInfoSource when it is built and forwards each call
 * to it, turning slot indices into subscription ids on the way. BandInfoModel is used whenever the
 * STS interface is supported or either band-model feature flag is set; ExtBandInfoModel is chosen
 * only when all three are false. It also holds static tables of band names and ids.
 */
package telephony.band;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;

import util.FeatureFlags;

import app.telephony.SubscriptionUtils;

public class BandInfoPresenter {

    /**
     * Names are looked up by position; the empty strings fill unused positions so that every later
     * name keeps its index.
     */
    public static final String[] bandNames = {"Automatic", "EURO Band", "USA Band", "JAPAN Band", "AUS Band", "AUS2 Band",
            "Cellular(800-MHz Band)", "PCS Band(1900-MHz Band)", "JTACS Band", "KOREAN PCS Band", "450 MHZ Band",
            "2 GHZ Band", "UPPER 700 MHZ Band", "1800 MHZ Band", "900 MHZ Band", "SEC 800 MHZ Band",
            "SEC EUOROPEAN PAMR Band", "SEC AWS Band", "SEC US 2.5 GHZ Band", "", "", "", "", "", "", "", "", "", "",
            "", "", "GSM 850", "PGSM 900", "GSM 1800", "GSM 1900", "WCDMA 850", "WCDMA 1900", "WCDMA 2100",
            "GSM 850/1800", "PGSM 900/1800", "GSM 850/1900", "WCDMA 850/1900", "Hardware Default(China)",
            "Hardware Default(Foreign)", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "TDSCDMA_BAND_A", "TDSCDMA_BAND_B", "TDSCDMA_BAND_C", "TDSCDMA_BAND_D", "TDSCDMA_BAND_E", "TDSCDMA_BAND_F",
            "NO_TDD_LTE", "LTE_TDD_NO_BAND28", "BAND_AUS_OPTUS ", "LTE_NONE ", "EGSM 900", "WCDMA 1700", "WCDMA 900",
            "WCDMA_VI_800", "WCDMA_IX_1700", "WCDMA_XIX_850"};
    /**
     * Parallel to lteBandIds: both hold 32 entries, and index i names the id at index i. For
     * example, index 5 is "BAND 7" and id 7, so any entry must be added or removed at the same
     * place in both arrays.
     */
    public static final String[] lteBandNames = {"BAND 1","BAND 2","BAND 3","BAND 4","BAND 5","BAND 7","BAND 8","BAND 11","BAND 12","BAND 13","BAND 17","BAND 18","BAND 19","BAND 20"
            ,"BAND 21","BAND 25","BAND 26","BAND 28","BAND 29","BAND 30","BAND 32","BAND 34","BAND 38","BAND 39","BAND 40","BAND 41","BAND 42"
            ,"BAND 46","BAND 48","BAND 65","BAND 66","BAND 71"
    };
    public static final int[] lteBandIds = {1,2,3,4,5,7,8,11,12,13,17,18,19,20,21,25,26,28,29,30,32,34,38,39,40,41,42,46,48,65,66,71
    };
    /**
     * Parallel to nrBandIds in the same way, with 21 entries each; index 18 is "BAND N258" and id
     * 258.
     */
    public static final String[] nrBandNames = {"BAND N1","BAND N2","BAND N3","BAND N5","BAND N7","BAND N8","BAND N20","BAND N25","BAND N28","BAND N38","BAND N40","BAND N41","BAND N48","BAND N66","BAND N71","BAND N77","BAND N78","BAND N79","BAND N258","BAND N260","BAND N261"
    };
    public static final int[] nrBandIds = {1,2,3,5,7,8,20,25,28,38,40,41,48,66,71,77,78,79,258,260,261
    };
    private static final boolean stsSupported = FeatureFlags.isStsInterfaceSupported();
    private BandInfoSource source;
    public BandInfoPresenter(Context ctx, Handler handler) {
        boolean supportStsInter = stsSupported;
        log("BandInfoPresenter supportSTSInter:" + supportStsInter);
        // Building either model registers its callback with the telephony extension, so the
        // presenter's unregister() should be called when it is no longer needed.
        if (!supportStsInter && !FeatureFlags.prefersBandInfoModel() && !FeatureFlags.requiresBandInfoModel()) {
            source = new ExtBandInfoModel(ctx, handler);
        } else {
            source = new BandInfoModel(ctx, handler);
        }
    }

    /**
     * Treats its argument as a slot index. When SubscriptionUtils returns Integer.MAX_VALUE for
     * that slot, the default subscription id is used instead.
     */
    public int toSubId(int slotId) {
        int subId = SubscriptionUtils.getSubscriptionId(slotId);
        return subId == Integer.MAX_VALUE ? SubscriptionManager.getDefaultSubscriptionId() : subId;
    }


    public void unregister() {
        source.unregister();
    }

    public void queryAllBands(Message msg) {
        source.queryAllBands(msg);
    }

    /**
     * Routed to the source's queryBands after the slot is mapped to a subscription.
     */
    public void queryBandMode(int slotId, Message msg) {
        source.queryBands(toSubId(slotId), msg);
    }

    public void queryBandConfig(Message msg) {
        source.queryBandConfig(msg);
    }

    public void setBandMode(int slotId, int mode, Message msg) {
        BandInfoSource source = this.source;
        int subId = toSubId(slotId);
        source.setBandMode(subId, mode, msg);
    }

    /**
     * Despite its name, subId is passed through toSubId as if it were a slot index before the
     * request is sent.
     */
    public void sendRawData(int subId, int requestId, byte[] rawData, Message msg) {
        BandInfoSource source = this.source;
        int mappedSubId = this.toSubId(subId);
        source.sendRequest(mappedSubId, requestId, rawData, msg);
    }

    public void sendCommand(byte command, Message msg) {
        source.sendCommand(command, msg);
    }

    /**
     * Its first argument is also mapped as a slot, and mode is passed on as the source's bandList.
     */
    public void setBandOrder(int subId, int mode, Message msg) {
        int id = toSubId(subId);
        source.setBandList(id, mode, msg);
    }

    private void log(String msg) {
        Log.d("BandInfoPresenter", msg);
    }
}
