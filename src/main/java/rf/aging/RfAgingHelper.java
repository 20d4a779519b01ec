/*
 * Serves as both the entry point and the fallback for RF aging operations. getInstance lazily
 * builds one helper, choosing the MTK or the non-MTK type by platform, and keeps it in a static
 * field. The base class answers every radio call with a failure value and applies no radio action
 * itself. Those calls cover Tx on and ADC reads per RAT, qlink tests, diag requests and the
 * test-item builders. The only shared state is the three PA aging feature flags.
 * applyFeatureChannel uses them to overwrite the channel of LTE or NR band 41 items with fixed
 * high or low values.
 */
package rf.aging;

import android.content.Context;
import android.util.Log;

import com.oplus.content.OplusFeatureConfigManager;

import app.radio.info.VeldaZoItem;
import util.SystemPropertyUtil;

import java.util.List;

public class RfAgingHelper {
    // Selects the MTK or the default helper implementation.
    private static final boolean isMtkPlatform = SystemPropertyUtil.isMtkPlatform();
    /**
     * Holds the helper returned by createHelper; it is written only inside the synchronized block
     * of getInstance.
     */
    private static RfAgingHelper instance = null;

    /**
     * Each flag is read once per instance from the feature config. applyFeatureChannel tests them
     * in the order LTE 160M, LTE 110M, then NR 160M, so when both LTE flags are on, the 160M
     * channels win.
     */
    protected final boolean lteB41160mAging = OplusFeatureConfigManager.getInstance().hasFeature(
            "oplus.software.radio.pa_aging_for_lte_b41_160m");
    protected final boolean lteB41110mAging = OplusFeatureConfigManager.getInstance().hasFeature(
            "oplus.software.radio.pa_aging_for_lte_b41_110m");
    protected final boolean nrN41160mAging = OplusFeatureConfigManager.getInstance().hasFeature(
            "oplus.software.radio.pa_aging_for_nr_n41_160m");

    /**
     * Synchronizes on the class so that concurrent first calls create only one helper. Every later
     * call returns the cached instance and ignores the context passed in.
     */
    public static RfAgingHelper getInstance(Context context) {
        synchronized (RfAgingHelper.class) {
            if (instance == null) {
                instance = createHelper(context);
            }
            return instance;
        }
    }

    /**
     * Picks RfToolkitAgingHelper when the platform flag is false and MtkAgingHelper when it is
     * true. Each is obtained through its own getInstance, and the result is then cached in this
     * class's instance field.
     */
    private static RfAgingHelper createHelper(Context context) {
        Log.d("OplusRfToolkitAgingHelper", "make mtkPlatform:" + isMtkPlatform);
        if (!isMtkPlatform) {
            return RfToolkitAgingHelper.getInstance(context);
        } else {
            return MtkAgingHelper.getInstance(context);
        }
    }

    /**
     * Protected, so only subclasses and classes in the same package can construct a helper; other
     * callers go through getInstance.
     */
    protected RfAgingHelper() {
    }

    /**
     * The base methods from here on are defaults that report failure. Boolean ones return false,
     * int and long ones return -1, and array or list ones return null; most of them also log the
     * method name.
     */
    public boolean isDeviceReady(Context context, int taskMode) {
        return false;
    }

    public boolean checkParams(short action, int sleepMode, int channel, int power, int taskMode) {
        return false;
    }

    public boolean controlLteRxChains(int chain) {
        Log.d("OplusRfToolkitAgingHelper", "ControlLteRxChains()");
        return false;
    }

    public boolean triggerModemCrash() {
        Log.d("OplusRfToolkitAgingHelper", "TriggerModemCrash()");
        return false;
    }

    public long getSupportBand(short rat) {
        Log.d("OplusRfToolkitAgingHelper", "getSupportBand()");
        return -1;
    }

    public int mobileEnterMode(int mode) {
        Log.d("OplusRfToolkitAgingHelper", "MobileEnterMode()");
        return -1;
    }

    /**
     * init reports -1 and deinit reports false here, so on the base class neither a session start
     * nor a session end can report success.
     */
    public int init(int rat, boolean newAntMapping) {
        Log.d("OplusRfToolkitAgingHelper", "Init()");
        return -1;
    }

    public boolean deinit(int rat) {
        Log.d("OplusRfToolkitAgingHelper", "Deinit()");
        return false;
    }

    public int cdmaSetTxOn(int rat, int nStartChan, short power, boolean waitADCRep, int mode) {
        Log.d("OplusRfToolkitAgingHelper", "CdmaSetTxOn()");
        return -1;
    }

    public int cdmaGetTxAdc(int rat, int mode, short startChan, int cdmaType) {
        Log.d("OplusRfToolkitAgingHelper", "CdmaGetTxAdc()");
        return -1;
    }

    public int gsmSetTxOn(int size, int arfcn, int power, boolean isOn, int mode) {
        Log.d("OplusRfToolkitAgingHelper", "GsmSetTxOn()");
        return -1;
    }

    public int gsmGetTxAdc(int size, int arfcn, int power, int mode) {
        Log.d("OplusRfToolkitAgingHelper", "GsmGetTxAdc()");
        return -1;
    }

    public int lteSetTxOn(int nStartChan, int cbw, int band, int channel, short power,
                          boolean waitADCRep, int rbNum, int rbStart, int mode) {
        Log.d("OplusRfToolkitAgingHelper", "LteSetTxOn()");
        return -1;
    }

    public int lteGetTxAdc(int nStartChan, int cbw, int band, int channel, short power, int mode) {
        Log.d("OplusRfToolkitAgingHelper", "LteGetTxAdc()");
        return -1;
    }

    public int tdscdmaSetTxOn(int size, int arfcn, short power, boolean isOn, int mode) {
        Log.d("OplusRfToolkitAgingHelper", "TdscdmaSetTxOn()");
        return -1;
    }

    public int tdscdmaGetTxAdc(int size, int channel, short power, int mode) {
        Log.d("OplusRfToolkitAgingHelper", "TdscdmaGetTxAdc()");
        return -1;
    }

    public int wcdmaSetTxOn(int size, int arfcn, int band, short power, boolean isOn, int mode) {
        Log.d("OplusRfToolkitAgingHelper", "WcdmaSetTxOn()");
        return -1;
    }

    public int wcdmaGetTxAdc(int size, int channel, int band, short power, int mode) {
        Log.d("OplusRfToolkitAgingHelper", "WcdmaGetTxAdc()");
        return -1;
    }

    /**
     * nr5gSetTxOn is the only transmit method that takes an antenna argument; like the others, it
     * returns -1 here.
     */
    public int nr5gSetTxOn(int band, int arfcn, long ulFreq, long dlFreq, short power, boolean isOn, int mode, int antenna) {
        Log.d("OplusRfToolkitAgingHelper", "nr5gSetTxOn()");
        return -1;
    }

    public int nr5gGetTxAdc(int band, int arfcn, long ulFreq, long dlFreq, short power, int mode) {
        Log.d("OplusRfToolkitAgingHelper", "Nr5gGetTxAdc()");
        return -1;
    }

    public boolean setRfcInitDelayTimer(int delay) {
        Log.d("OplusRfToolkitAgingHelper", "SetRfcInitDelayTimer()");
        return false;
    }

    public int qlinkBlerTest(int chainId) {
        Log.d("OplusRfToolkitAgingHelper", "QlinkBlerTest()");
        return -1;
    }

    public int qlinkPingTest(int chainId) {
        Log.d("OplusRfToolkitAgingHelper", "QlinkPingTest()");
        return -1;
    }

    public int qlinkReasSlaveId(int chainId) {
        Log.d("OplusRfToolkitAgingHelper", "QlinkReasSlavedId()");
        return -1;
    }

    public boolean displayAllRffeRegistValue(int chain) {
        Log.d("OplusRfToolkitAgingHelper", "DisplayAllRffeRegistValue()");
        return false;
    }

    /**
     * Returns null rather than an empty response, so callers must null-check the result before
     * reading the reply.
     */
    public byte[] diagSendDciSyncReqAndRsp(byte[] request, int length, int timeout) {
        Log.d("OplusRfToolkitAgingHelper", "DiagSendDciSyncReqAndRsp");
        return null;
    }

    /**
     * This and the other set*Item builders return null, not an empty list, so iterating the result
     * without a check throws NullPointerException.
     */
    public List<VeldaZoItem> setLteItem(long dlFreq, String dlUlPair, int band, int pcc, int rxCount,
                                       boolean isHigh, int extra2, int issaEnum) {
        Log.d("OplusRfToolkitAgingHelper", "setLteItem()");
        return null;
    }
    public List<VeldaZoItem> setLteHighItem(long dlFreq, String dlUlPair, int band, int pcc) {
        Log.d("OplusRfToolkitAgingHelper", "setLteHighItem()");
        return null;
    }

    public List<VeldaZoItem> setHighLteItem(long dlFreq, String dlUlPair, int band, int pcc, int rxCount,
                                           boolean isHigh, int extra2, int issaEnum) {
        Log.d("OplusRfToolkitAgingHelper", "setHighLteItem()");
        return null;
    }

    public List<VeldaZoItem> setNr5gItem(long dlFreq, String dlUlPair, int band, boolean isHigh, boolean isSa) {
        Log.d("OplusRfToolkitAgingHelper", "setNr5gItem()");
        return null;
    }

    public List<VeldaZoItem> setNr5gHighItem(long dlFreq, String dlUlPair, int band) {
        Log.d("OplusRfToolkitAgingHelper", "setNr5gHighItem()");
        return null;
    }

    public List<VeldaZoItem> setWcdmaItem(long dlFreq, String dlUlPair, int band, int rat) {
        Log.d("OplusRfToolkitAgingHelper", "setWcdmaItem()");
        return null;
    }

    public List<VeldaZoItem> setTdscdmaItem(long dlFreq, String dlUlPair, int band, int rat) {
        Log.d("OplusRfToolkitAgingHelper", "setTdscdmaItem()");
        return null;
    }

    public List<VeldaZoItem> setCdmaItem(long dlFreq, String dlUlPair, int band, int rat) {
        Log.d("OplusRfToolkitAgingHelper", "setCdmaItem()");
        return null;
    }

    public List<VeldaZoItem> setGsmItem(long dlFreq, String dlUlPair, int band, int rat, int gsmType) {
        Log.d("OplusRfToolkitAgingHelper", "setGsmItem()");
        return null;
    }

    // rat 2 is LTE, rat 6 is NR5G; MTK only sets the channel, others set both channel and dlChannel.
    protected void applyFeatureChannel(String channelName, VeldaZoItem currentItem) {
        // The LTE branches need an item of type 2 on band 41, and the NR branch needs type 6 on
        // band 41. Any other item, or a match with its flag off, is left unchanged. channelName is
        // dereferenced only inside a matching branch, where a null name throws
        // NullPointerException.
        if (lteB41160mAging && currentItem.type == 2 && currentItem.band == 41) {
            Log.d("OplusRfToolkitAgingHelper", "use channel specified by feature for LTE B41 160M.");
            if (isMtkPlatform) {
                // Example: on MTK with the LTE 160M flag on, "highChannel" sets channel to 26725
                // and leaves dlChannel as it was.
                if (channelName.equals("highChannel")) {
                    currentItem.channel = 26725;
                } else if (channelName.equals("lowChannel")) {
                    currentItem.channel = 25175;
                } else {
                    // Names other than "highChannel" and "lowChannel" return without touching the
                    // item, and the comparison is case-sensitive.
                    return;
                }
            } else {
                if (channelName.equals("highChannel")) {
                    currentItem.channel = 41415;
                } else if (channelName.equals("lowChannel")) {
                    currentItem.channel = 39865;
                } else {
                    return;
                }
                // On other platforms dlChannel gets the same value, so for "lowChannel" here both
                // fields become 39865.
                currentItem.dlChannel = currentItem.channel;
            }
        } else if (lteB41110mAging && currentItem.type == 2 && currentItem.band == 41) {
            Log.d("OplusRfToolkitAgingHelper", "use channel specified by feature for LTE B41 110M.");
            if (isMtkPlatform) {
                if (channelName.equals("highChannel")) {
                    currentItem.channel = 26525;
                } else if (channelName.equals("lowChannel")) {
                    currentItem.channel = 25475;
                } else {
                    return;
                }
            } else {
                if (channelName.equals("highChannel")) {
                    currentItem.channel = 41215;
                } else if (channelName.equals("lowChannel")) {
                    currentItem.channel = 40165;
                } else {
                    return;
                }
                currentItem.dlChannel = currentItem.channel;
            }
        } else if (nrN41160mAging && currentItem.type == 6 && currentItem.band == 41) {
            Log.d("OplusRfToolkitAgingHelper", "use channel specified by feature for NR5G N41 160M.");
            if (isMtkPlatform) {
                if (channelName.equals("highChannel")) {
                    currentItem.channel = 2670000;
                } else if (channelName.equals("lowChannel")) {
                    currentItem.channel = 2520000;
                } else {
                    return;
                }
            } else {
                if (channelName.equals("highChannel")) {
                    currentItem.channel = 534000;
                } else if (channelName.equals("lowChannel")) {
                    currentItem.channel = 504000;
                } else {
                    return;
                }
                currentItem.dlChannel = currentItem.channel;
            }
        }
    }
}
